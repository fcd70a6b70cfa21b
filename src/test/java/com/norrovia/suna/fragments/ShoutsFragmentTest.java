/*
 * Drives the shouts section of the home drawer against the test server and checks what it lists,
 * filters, highlights and counts. openShouts signs in as Alice, opens drawer entry 5 and waits
 * until the first page has filled ShoutAdapter.shouts. That static list is what most checks read,
 * instead of the row views. view sets the two filter spinners, presses View and waits for the list
 * to be replaced. row lays the RecyclerView out tall enough to bind every row, and that layout
 * also fetches the next page. Votes are checked through a row's stats text, its icon resource and
 * the server's request log.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.adapters.ShoutAdapter;
import com.norrovia.suna.model.Shout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShoutsFragmentTest extends SectionTestBase {

    /**
     * The first page holds five shouts, so waiting for that count keeps later reads of the static
     * list from running before the page has landed.
     */
    static ShoutsFragment openShouts() throws Exception {
        ShoutsFragment fragment = open("Alice", "secret1", 5, ShoutsFragment.class);
        waitFor(() -> ShoutAdapter.shouts.size() == 5);
        return fragment;
    }

    /**
     * Renders each shout as "author: text", with the HTML body reduced to its visible text by
     * Jsoup, so assertions compare plain strings whatever markup the body had.
     */
    static List<String> bodies() {
        List<String> bodies = new ArrayList<String>();
        for (Shout shout : ShoutAdapter.shouts) {
            bodies.add(shout.getAuthor() + ": " + org.jsoup.Jsoup.parse(shout.getBody()).text());
        }
        return bodies;
    }

    /** Picks a source (and a country for the first) in the filters and presses View. */
    static void view(ShoutsFragment fragment, int source, int country, String firstBody) throws Exception {
        ((Spinner) fragment.rootView.findViewById(R.id.shouts_source_spinner)).setSelection(source);
        ((Spinner) fragment.rootView.findViewById(R.id.country_spinner)).setSelection(country);
        // The wait tests how the first body ends, not the list size, because a new filter can
        // return as many shouts as the old one and only the contents show that the list was
        // replaced.
        fragment.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> !ShoutAdapter.shouts.isEmpty() && bodies().get(0).endsWith(firstBody));
    }

    @Test
    public void showsShoutsOfTheCountryTheUnitAndFriends() throws Exception {
        ShoutsFragment fragment = openShouts();
        assertEquals("Alice: Elections for congress on Sunday. Vote!", bodies().get(0));
        assertEquals("2 hours ago", ShoutAdapter.shouts.get(0).getTime());
        // Pressing the switch makes the View button and the filter row visible, and view needs
        // both to click.
        fragment.rootView.findViewById(R.id.filterSwitch).performClick();
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.view_button).getVisibility());
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.linearlayout2).getVisibility());

        // Source 1 lists two shouts of the unit, source 2 a single friend's shout, and source 0
        // with country 1 a shout from another country.
        view(fragment, 1, 0, "Supplies are in the unit storage.");
        assertEquals("[Alice: Supplies are in the unit storage., Bob: Unit order: fight in Mazovia.]", bodies().toString());
        view(fragment, 2, 0, "Thanks for the gifts, friend!");
        assertEquals(1, ShoutAdapter.shouts.size());
        view(fragment, 0, 1, "Guten Tag from Bavaria.");
        assertEquals("[Bob: Guten Tag from Bavaria.]", bodies().toString());
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageAndViewStartsAgain() throws Exception {
        ShoutsFragment fragment = openShouts();
        RecyclerView list = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerview);
        // The first layout binds the whole first page and so reaches the end, which fetches page
        // 2. The second layout binds the added rows. After settle, the size is still seven, so no
        // further page was appended.
        layout(list);
        waitFor(() -> ShoutAdapter.shouts.size() == 7);
        layout(list);
        settle();
        assertEquals(7, ShoutAdapter.shouts.size());
        assertEquals("Alice: Welcome to Poland, new citizens!", bodies().get(6));
        // Pressing View again loads the list from its first page, dropping the two appended
        // shouts, so the size falls back to five.
        fragment.rootView.findViewById(R.id.filterSwitch).performClick();
        fragment.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> ShoutAdapter.shouts.size() == 5);
        assertEquals("Alice: Elections for congress on Sunday. Vote!", bodies().get(0));
    }

    @Test
    public void announcementsAreHighlightedAndBodiesKeepOnlyAllowedTags() throws Exception {
        ShoutsFragment fragment = openShouts();
        RecyclerView list = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerview);
        TextView announcement = (TextView) row(list, 0).findViewById(R.id.shout_body);
        // Row 0 is an announcement, drawn with a pink background and white text, while the regular
        // row 1 has no background at all.
        assertEquals(fragment.getResources().getColor(R.color.pink), ((ColorDrawable) announcement.getBackground()).getColor());
        assertEquals(fragment.getResources().getColor(R.color.white), announcement.getCurrentTextColor());

        TextView regular = (TextView) row(list, 1).findViewById(R.id.shout_body);
        assertEquals(null, regular.getBackground());
        Spanned body = (Spanned) regular.getText();
        assertEquals("Join the Mazovian guard here", body.toString().trim());
        // Exactly one span must remain: a bold StyleSpan over the word Mazovian. So bold markup
        // survives, while the rest of the body is plain text.
        Object[] spans = body.getSpans(0, body.length(), Object.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, ((StyleSpan) spans[0]).getStyle());
        assertEquals("Mazovian", body.subSequence(body.getSpanStart(spans[0]), body.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void aVoteCountsOnceAndASecondIsRefused() throws Exception {
        ShoutsFragment fragment = openShouts();
        RecyclerView list = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerview);
        // The stats start at 2 votes. After the click, once hasVoted turns true, the same row view
        // shows 3 votes and the liked icon.
        View shout = row(list, 0);
        TextView stats = (TextView) shout.findViewById(R.id.shout_vote_and_comment_stats);
        assertEquals("2 votes  2 comments", stats.getText().toString());
        shout.findViewById(R.id.btn_shout_vote).performClick();
        waitFor(() -> ShoutAdapter.shouts.get(0).hasVoted());
        assertEquals("3 votes  2 comments", stats.getText().toString());
        assertEquals(R.drawable.btn_liked_shout, icon(shout));

        // The second press ends in the already-voted toast with the count still 3. The server log
        // holds a single vote POST, so the refusal never sends a second request.
        shout.findViewById(R.id.btn_shout_vote).performClick();
        settle();
        assertEquals("You had already voted this shout", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShoutAdapter.shouts.get(0).getVoteCount());
        assertEquals(1, server.log.stream().filter(line -> line.equals("POST /suna/shoutVote.html")).count());
    }

    @Test
    public void aShoutWithoutVoteLinkShowsVotedAndAFailedVoteLeavesItUnvoted() throws Exception {
        ShoutsFragment fragment = openShouts();
        RecyclerView list = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerview);
        // Row 3 has no vote link and shows the liked icon from the start.
        assertEquals(R.drawable.btn_liked_shout, icon(row(list, 3)));
        assertTrue(ShoutAdapter.shouts.get(3).hasVoted());
        waitFor(() -> ShoutAdapter.shouts.size() == 7); // the layout fetched page 2: let it land first
        View shout = row(list, 1);
        // With the server stopped, the next vote request cannot connect.
        server.stop();
        shout.findViewById(R.id.btn_shout_vote).performClick();
        // The wait ends once the row shows the unliked icon after the failed request. The
        // no-internet toast and the unchanged "1 vote  0 comment" then show that the vote was not
        // counted.
        waitFor(() -> icon(shout) == R.drawable.btn_like_shout);
        assertEquals(fragment.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShoutAdapter.shouts.get(1).hasVoted());
        assertEquals("1 vote  0 comment", ((TextView) shout.findViewById(R.id.shout_vote_and_comment_stats)).getText().toString());
    }

    /**
     * Asks Robolectric's shadow which drawable resource the vote button's image was created from,
     * which tells the liked icon from the unliked one.
     */
    static int icon(View shout) {
        return shadowOf(((ImageButton) shout.findViewById(R.id.btn_shout_vote)).getDrawable()).getCreatedFromResId();
    }
}
