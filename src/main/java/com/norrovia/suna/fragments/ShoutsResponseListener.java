/*
 * Turns a shouts HTML page into Shout objects in the fragment's list. Each request gets its own
 * listener whose clearExisting flag says whether this page replaces the list and resets pageCount,
 * or is appended. After parsing it stores the next-page link, clears the loading state and, on
 * tablets, chains further next-page loads until pageCount passes 3. A page where the session is
 * not logged in sends the user to the login screen instead.
 */
package com.norrovia.suna.fragments;

import com.android.volley.Response;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.model.Shout;

import java.util.Iterator;

import org.jsoup.Jsoup;

class ShoutsResponseListener implements Response.Listener<String> {
    final ShoutsFragment fragment;
    private final boolean clearExisting;

    ShoutsResponseListener(ShoutsFragment aFragment, boolean toClear) {
        fragment = aFragment;
        clearExisting = toClear;
    }

    @Override
    public void onResponse(String response) {
        parseShouts(response);
    }

    public void parseShouts(String html) {
        // clear the list of old shouts
        if (clearExisting) {
            fragment.shouts.clear();
            fragment.pageCount = 0;
        }

        org.jsoup.nodes.Document doc = Jsoup.parse(html);

        if (SessionHelper.isLoggedIn(doc)) {
            org.jsoup.select.Elements shouts = doc.select(".shoutContainer");

            Iterator<org.jsoup.nodes.Element> itr = shouts.iterator();

            while (itr.hasNext()) {
                org.jsoup.nodes.Element element = itr.next();

                // The shoutid attribute also keys the totalVotes and totalReplies elements read
                // below.
                String id = element.select("a.showShoutDetails").attr("shoutid");
                id = id.trim();

                String imageUrl = element.select(".shoutImage").attr("src");
                imageUrl = imageUrl.trim();

                String authorName = "";
                String title = "";
                String body = "";
                boolean isAnnouncement = false;

                // if announcement
                if (element.select("div:nth-child(2)").attr("class").trim().equals("shoutModerator")) {
                    authorName = element.select(".shoutModerator .shoutAuthor a").text();
                    authorName = authorName.trim();

                    title = element.select(".shoutModerator .shoutAuthor b").text();
                    title = title.trim();

                    body = element.select(".shoutModerator div:nth-child(1)").toString();

                    isAnnouncement = true;
                }

                // if regular shout
                if (element.select("div:nth-child(2)").attr("class").equals("shout2")) {
                    authorName = element.select(".shout2 .shoutAuthor a").text();
                    authorName = authorName.trim();

                    title = element.select(".shout2 .shoutAuthor b").text();
                    title = title.trim();

                    body = element.select(".shout2 div:nth-child(1)").toString();
                }

                int totalVotes = 0;
                int totalReplies = 0;

                // A count that cannot be read stays 0. An unreadable vote count also skips the reply
                // count, while 5 votes with an unreadable reply count yields 5 and 0.
                try {
                    totalVotes = Integer.valueOf(element.select("#totalVotes" + id).text().trim());
                    totalReplies = Integer.valueOf(element.select("#totalReplies" + id).text().trim());
                } catch (Exception e1) {
                    totalReplies = 0;
                }

                String tab = element.select("a.showShoutDetails").attr("shouttab").trim();

                boolean cannotVote = false;
                if (element.select("a.voteLink").size() <= 0) {
                    // can't vote
                    cannotVote = true;
                }

                // add shout to array shouts
                Shout shout = new Shout(id, imageUrl, authorName, body, title, totalVotes, totalReplies, tab, cannotVote, isAnnouncement);
                fragment.shouts.add(shout);

                // The adapter is reached through the static field, so onCreateView must have
                // created it before a response arrives; it is notified after each added shout.
                ShoutsFragment.shoutAdapter.notifyDataSetChanged();
            }

            // increment pageCount
            fragment.pageCount = fragment.pageCount + 1;

            // nextUrl becomes null when the page has no .next link, which stops both scroll paging
            // and tablet preloading.
            if (doc.select(".next a").size() > 0) {
                fragment.nextUrl = doc.select(".next a").attr("href");
            } else {
                fragment.nextUrl = null;
            }

            // fetch is complete
            fragment.loading = false;

            // remove loading indicator
            ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);

            // preload ahead, but only on tablets
            if (fragment.getActivity().getResources().getBoolean(R.bool.is_tablet) && (fragment.nextUrl != null) && (fragment.pageCount <= 3)) {
                // pageCount counts pages since the last reset, so the first page gives 1; the
                // chain stops once a page brings it to 4, so four pages are fetched in all if that
                // many exist.
                fragment.loadShouts(null);
            }

        } else {
            SessionHelper.redirectToLogin(fragment.getActivity());
        }

    }

}
