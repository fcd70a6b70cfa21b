/*
 * Shows the user's subscriptions as a paged list parsed from HTML. onCreateView builds the list
 * and always starts a fetch. The response listener hands the parsed document to
 * parseSubscriptions, which fills the list, records the next-page link and toggles an info text
 * when nothing was found. The scroll listener pages forward through loadSubscriptions(null) using
 * the package-private loading, nextUrl and counter fields, and leaving the view cancels requests
 * tagged Subscriptions.
 */
package com.norrovia.suna.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.SubscriptionAdapter;
import com.norrovia.suna.models.Subscription;
import com.norrovia.suna.util.ApiConfig;

import java.util.ArrayList;
import java.util.Iterator;

public class SubscriptionsFragment extends Fragment {

    private View rootView;
    private SubscriptionAdapter adapter;
    private TextView infoText;

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Relative link to the next page, or null when the last page had none; it is joined to the
     * base URL before fetching.
     */
    String nextUrl;
    /**
     * Pages parsed so far; it drives tablet preloading and is never reset in this class.
     */
    private int pageCount;

    private ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();

    boolean loading = false; // are we currently loading?

    int visibleItemCount; // size of a screen
    int totalItemCount; // total size of dataset
    int firstVisibleItem; // what's the first visible item?

    public SubscriptionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Subscriptions");

        rootView = inflater.inflate(R.layout.fragment_subs, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        infoText = (TextView) rootView.findViewById(R.id.info_text);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SubscriptionAdapter(subscriptions);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new SubscriptionsScrollListener(this));

        // initial loading
        loadSubscriptions(null);

        return rootView;
    }

    final void loadSubscriptions(String nURL) {
        String tag_string_req = "Subscriptions";

        AppController.getInstance().cancelPendingRequests(tag_string_req);

        // show loading indicator
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        loading = true;

        // default case
        String url = ApiConfig.baseUrl + "subs.html";

        // whether the current subscriptions are replaced
        boolean clearExisting = true;

        // Null means append: the next page if nextUrl is set, else subs.html. Any given URL is
        // fetched as is, and its listener replaces the list.
        if (nURL == null) {
            // next page, appended to the current subscriptions
            clearExisting = false;

            if (nextUrl != null) {
                url = ApiConfig.baseUrl + nextUrl;
                clearExisting = false;
            }

        } else {
            url = nURL;
            clearExisting = true;
        }

        StringRequest strReq = new StringRequest(Method.GET, url, new SubscriptionsResponseListener(this, clearExisting), new SubscriptionsErrorListener(this));

        // add to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    final void parseSubscriptions(org.jsoup.nodes.Document doc, boolean clearExisting) {
        if (SessionHelper.isLoggedIn(doc)) {
            // clear the list of old subscriptions
            if (clearExisting) {
                subscriptions.clear();
            }

            org.jsoup.select.Elements rows = doc.select(".dataTable tbody tr");

            Iterator<org.jsoup.nodes.Element> itr = rows.iterator();

            while (itr.hasNext()) {
                org.jsoup.nodes.Element element = itr.next();

                // skip the first and the last row
                if ((element == rows.first()) || (element == rows.last())) {
                    continue;
                }

                String category = element.select(".bigArticleTab").text();
                String articleUrl = element.select(".articleTitle").attr("href");

                String title = element.select(".articleTitle").text();
                title = title.trim();

                org.jsoup.select.Elements snippetContainer = element.select("td:nth-child(1) > div:nth-child(2)");

                // The snippet is the second div of the first cell with its links stripped; cloning
                // keeps the removal off the parsed document.
                org.jsoup.nodes.Element slice = snippetContainer.first();
                slice = slice.clone();

                slice.select("a").remove();

                String snippet = slice.text();
                snippet = snippet.trim();

                // Author link and name come from the same first anchor in the third div of the
                // first cell.
                String authorUrl = element.select("td:nth-child(1) > div:nth-child(3) > div:nth-child(1) > a:nth-child(1)").attr("href");

                String authorName = element.select("td:nth-child(1) > div:nth-child(3) > div:nth-child(1) > a:nth-child(1)").text();
                authorName = authorName.trim();

                String imageUrl = element.select(".shoutImage").attr("src");

                Subscription subscription = new Subscription(category, articleUrl, title, snippet, authorUrl, authorName, imageUrl);

                subscriptions.add(subscription);
            }

            // increment pageCount
            pageCount = pageCount + 1;

            if (doc.select(".next a").size() > 0) {
                nextUrl = doc.select(".next a").attr("href");
            } else {
                nextUrl = null;
            }

            // fetch is complete
            adapter.notifyDataSetChanged();

            // preload ahead, but only on tablets
            if (getActivity().getResources().getBoolean(R.bool.is_tablet) && (nextUrl != null) && (pageCount <= 3)) {
                loadSubscriptions(null);
            }

            // Visibility is decided after any preload has started, so the info text reflects only
            // the pages parsed so far.
            if (subscriptions.size() <= 0) {
                // set the info text to visible
                infoText.setVisibility(View.VISIBLE);
            } else {
                // hide the info text
                infoText.setVisibility(View.GONE);
            }

        } else {
            SessionHelper.redirectToLogin(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppController.getInstance().cancelPendingRequests("Subscriptions");
        loading = false;

        // remove loading indicator
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDetach() {
        // release any orientation lock
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onDetach();
    }

}
