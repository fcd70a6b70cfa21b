/*
 * Receives a successful page of notifications, parses it with Jsoup, clears the loading state and
 * hands the document to the fragment, then logs a view event.
 */
package com.norrovia.suna.fragments;

import com.android.volley.Response;
import com.flurry.android.FlurryAgent;
import com.norrovia.suna.activities.HomeActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class NotificationsResponseListener implements Response.Listener<String> {
    /**
     * True when the request came from an explicit address, telling parseNotifications to replace
     * the list rather than append to it.
     */
    private final boolean clearExisting;

    NotificationsResponseListener(NotificationsFragment notificationsFragment, boolean clearExisting) {
        fragment = notificationsFragment;
        this.clearExisting = clearExisting;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String str) {
        Document html = Jsoup.parse(str);
        // The loading flag and progress indicator are reset before parsing, so a next page that
        // parsing starts keeps them on.
        fragment.loading = false;
        ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        fragment.parseNotifications(html, clearExisting);
        // Logged once per successful response, including pages loaded automatically.
        FlurryAgent.logEvent("VIEW_NOTIFICATIONS");
    }

    final NotificationsFragment fragment;
}
