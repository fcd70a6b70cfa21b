/*
 * Receives a subscriptions page and clears the fragment's loading state and spinner before
 * parsing. It then lets the fragment parse the page with this request's clearExisting flag and
 * logs a VIEW_SUBS event. Resetting loading first matters because parseSubscriptions may start a
 * tablet preload at once, which sets it again.
 */
package com.norrovia.suna.fragments;

import com.android.volley.Response;
import com.flurry.android.FlurryAgent;
import com.norrovia.suna.activities.HomeActivity;

import org.jsoup.Jsoup;

class SubscriptionsResponseListener implements Response.Listener<String> {
    final SubscriptionsFragment fragment;
    private final boolean clearExisting;

    SubscriptionsResponseListener(SubscriptionsFragment aFragment, boolean toClear) {
        fragment = aFragment;
        clearExisting = toClear;
    }

    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    public void parseResponse(String html) {
        org.jsoup.nodes.Document doc = Jsoup.parse(html);

        // fetch is complete
        fragment.loading = false;

        // remove loading indicator
        ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);

        fragment.parseSubscriptions(doc, clearExisting);

        // track event
        FlurryAgent.logEvent("VIEW_SUBS");
    }
}
