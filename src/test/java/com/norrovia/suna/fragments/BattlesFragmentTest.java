/*
 * Tests the battle list section and provides helpers that other tests reuse. openBattles signs in,
 * opens drawer position 0 and calls loaded(). loaded() waits for the loading flag to clear,
 * scrolls to the last row to request the next page, and waits again. filter() sets the filter
 * widgets, presses View and then also calls loaded(). Rows are read by building the adapter's view
 * for a battle name, so checks see the same texts and flag images the list shows.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.BattleActivity;
import com.norrovia.suna.adapters.BattleListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BattlesFragmentTest extends AppTestBase {

    /** Signs in and opens the battle list from the drawer; its first pages have loaded. */
    public static BattlesFragment openBattles(String name, String password) throws Exception {
        BattlesFragment battles = SectionTestBase.open(name, password, 0, BattlesFragment.class);
        settle();
        loaded(battles);
        return battles;
    }

    /** Waits for the list's reply, then scrolls to its end, which loads the next page. */
    static void loaded(BattlesFragment battles) throws Exception {
        // Two waits are needed: the first lets the current page arrive, the second the page
        // requested by scrolling to the last row.
        waitFor(() -> !battles.loading);
        ((ListView) battles.getView().findViewById(R.id.battles_listview)).setSelection(adapter(battles).getCount() - 1);
        // Idling the main looper for 100 ms lets the list's scroll handling run before the second
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !battles.loading);
    }

    /** Chooses the filters the way the player does and presses View. */
    public static void filter(BattlesFragment battles, int country, int sorting, boolean subsidizedOnly) throws Exception {
        View view = battles.getView();
        // The View button is visible only while the filter panel is open, so the switch is clicked
        // only when needed; this lets the helper work whether or not an earlier call already
        // opened the panel.
        if (view.findViewById(R.id.view_button).getVisibility() != View.VISIBLE) {
            view.findViewById(R.id.filterSwitch).performClick();
        }
        ((Spinner) view.findViewById(R.id.country_spinner)).setSelection(country);
        ((Spinner) view.findViewById(R.id.sorting_spinner)).setSelection(sorting);
        ((CheckBox) view.findViewById(R.id.subsidized_only_checkbox)).setChecked(subsidizedOnly);
        // Idling lets the posted selection changes run before View is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.view_button).performClick();
        loaded(battles);
    }

    public static BattleListAdapter adapter(BattlesFragment battles) {
        return (BattleListAdapter) ((ListView) battles.getView().findViewById(R.id.battles_listview)).getAdapter();
    }

    public static List<String> names(BattlesFragment battles) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter(battles).getCount(); i++) {
            names.add(adapter(battles).getItem(i).getName());
        }
        return names;
    }

    /** The row of that battle as the list shows it. */
    public static View row(BattlesFragment battles, String name) {
        ListView list = (ListView) battles.getView().findViewById(R.id.battles_listview);
        // The name must be in the list; indexOf gives the position of its first match.
        return adapter(battles).getView(names(battles).indexOf(name), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int flag(View row, int id) {
        // Robolectric records the resource id a drawable was created from, so the flag can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsThePlayersCountryAndLoadsTheNextPageAtTheEnd() throws Exception {
        BattlesFragment battles = openBattles("Alice", "secret1");
        // The first page plus the page loaded by scrolling to the end give four battles in this
        // order.
        assertEquals(Arrays.asList("Bavaria", "Mazovia", "Castile", "Tuscany"), names(battles));

        View bavaria = row(battles, "Bavaria");
        assertEquals("Defenders: 50.0 %", text(bavaria, R.id.defender_percent));
        assertEquals(R.drawable.flag_germany, flag(bavaria, R.id.defender_flag));
        assertEquals(R.drawable.flag_poland, flag(bavaria, R.id.invader_flag));
        assertEquals("Defenders: 75.0 %", text(row(battles, "Mazovia"), R.id.defender_percent));
        assertEquals("00:00:00", text(row(battles, "Castile"), R.id.time_left));
        assertEquals("The battle has been frozen by the administration", text(row(battles, "Tuscany"), R.id.time_left));

        String[] clock = text(bavaria, R.id.time_left).split(":");
        // The time left is converted to seconds: for example "01:02:05" gives 3600 + 120 + 5 =
        // 3725. After three idle seconds the row must show 3722 seconds, formatted back as
        // "01:02:02".
        long seconds = Long.parseLong(clock[0]) * 3600 + Long.parseLong(clock[1]) * 60 + Long.parseLong(clock[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(String.format("%02d:%02d:%02d", (seconds - 3) / 3600, (seconds - 3) / 60 % 60, (seconds - 3) % 60),
                text(row(battles, "Bavaria"), R.id.time_left));

        row(battles, "Bavaria").performClick();
        // Clicking a row starts BattleActivity with that battle's id, "2" for Bavaria.
        assertEquals("2", startNext(BattleActivity.class).getIntent().getStringExtra("battleId"));
    }

    @Test
    public void filtersReplaceTheListAndNoMatchShowsTheInfoText() throws Exception {
        BattlesFragment battles = openBattles("Alice", "secret1");
        // Each filter call replaces the list rather than adding to it. Country 0 and sorting 1
        // with subsidized-only give three battles, one of them a resistance war whose name carries
        // that suffix.
        filter(battles, 0, 1, true);
        assertEquals(Arrays.asList("Bavaria", "Castile", "Provence"), names(battles));
        assertEquals("Provence (resistance war)", text(row(battles, "Provence"), R.id.battle_name));
        assertEquals(R.drawable.flag_spain, flag(row(battles, "Provence"), R.id.defender_flag));
        assertEquals(R.drawable.flag_france, flag(row(battles, "Provence"), R.id.invader_flag));

        filter(battles, 0, 0, false);
        assertEquals(Arrays.asList("Vojvodina", "Provence", "Tuscany", "Castile", "Bavaria", "Mazovia"), names(battles));

        // With no matching battle the adapter is empty and the info text reads "No Battles".
        filter(battles, 6, 2, true);
        assertEquals(0, adapter(battles).getCount());
        assertEquals("No Battles", ((TextView) battles.getView().findViewById(R.id.info_text)).getText().toString());
    }
}
