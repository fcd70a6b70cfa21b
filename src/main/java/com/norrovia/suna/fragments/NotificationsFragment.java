/*
 * Shows the signed-in user's notifications in a RecyclerView, scraped from the site's HTML
 * notifications page. Requests go through the shared Volley queue under one tag, and each response
 * is parsed into Notification rows that are appended to the list or replace it. The spinner
 * listener sets url, the view button loads it fresh, and the scroll listener and tablet auto-load
 * fetch nextUrl pages; the loading flag keeps scrolling from starting a second request while one
 * is pending. The helper listener classes reach the package-private fields directly.
 */
package com.norrovia.suna.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.NotificationAdapter;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.models.Notification;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationsFragment extends Fragment {
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * The list handed to the adapter; parseNotifications changes it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<Notification> items = new ArrayList<Notification>();
    View rootView;

    /**
     * Written by the scroll listener on each scroll and read in the same call to decide whether to
     * load more.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    LinearLayoutManager layoutManager;
    /**
     * Set when a request is queued and cleared by the response or error listener or by
     * onDestroyView.
     */
    boolean loading = false;
    /**
     * The next link's href, relative to ApiConfig.baseUrl, or null when the last page showed no
     * next link.
     */
    String nextUrl;
    private int pageCount = 0;

    /**
     * Address the view button loads; the spinner listener rewrites its filter, and it starts
     * unfiltered.
     */
    String url = ApiConfig.baseUrl + "notifications.html?filter=";
    /**
     * Indexed by spinner position and kept in step with filterLabels entry for entry, so adding an
     * alert type means adding to both lists at the same index.
     */
    ArrayList<String> filterValues = new ArrayList<String>(Arrays.asList("", "MONETARY_MARKET_ALERT",
            "COMPANY_ALERT",
            "SUBSTIDY_RECEIVED",
            "CITIZEN_PROGRESS",
            "MEDAL_RECEIVED",
            "ELECTIONS",
            "CONGRESS",
            "OTHER",
            "DONATION",
            "TUTORIAL",
            "CONTRACTS",
            "MODERATORS",
            "MILITARY_UNIT",
            "PREMIUM_ACCOUNT",
            "STOCK_MARKET",
            "EQUIPMENT",
            "AUCTIONS",
            "ACHIEVEMENT_RECEIVED",
            "FORCE_SELL_EQUIPMENT",
            "FORCE_EQUIPMENT_OFF",
            "ACCOUNT_SITTING",
            "MISSION_COMPLETED",
            "MOTIVATION",
            "EVENT",
            "BROADCAST_SENT",
            "PARTY",
            "MENTORING",
            "PRODUCT_MARKET",
            "SPECIAL_ITEM"));

    private ArrayList<String> filterLabels = new ArrayList<String>(Arrays.asList("All alerts", "Monetary market alert",
            "Company alert",
            "Subsidy alert",
            "Citizen progress alert",
            "Medal alert",
            "Election alert",
            "Congress alert",
            "Other alert",
            "Donation",
            "Tutorial",
            "Contracts",
            "Moderators",
            "Military Unit",
            "Premium Account",
            "Stock Market",
            "Equipment",
            "Auctions",
            "Achievement alert",
            "Equipment force sell alert",
            "Equipment forced off alert",
            "Account sitting alert",
            "Mission completed alert",
            "Motivation",
            "Event",
            "Broadcast sent alert",
            "Party",
            "Mentoring",
            "Product market alert",
            "Special item alert"));

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Notifications");
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        Spinner alertTypeSpinner = (Spinner) rootView.findViewById(R.id.alert_type_spinner);
        alertTypeSpinner.setAdapter(new ArrayAdapter<String>(this.getActivity(), R.layout.simple_spinner_dropdown_dark, filterLabels));
        alertTypeSpinner.setOnItemSelectedListener(new AlertTypeSelectedListener(this));
        Button viewButton = (Button) rootView.findViewById(R.id.view_button);
        viewButton.setOnClickListener(new ViewButtonClickListener(this));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) viewButton.setTextColor(getActivity().getResources().getColor(R.color.blue));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new NotificationsScrollListener(this));
        ToggleButton filterToggle = (ToggleButton) rootView.findViewById(R.id.filterSwitch);
        filterToggle.setOnClickListener(new FilterToggleClickListener(this, filterToggle));
        loadNotifications(null);
        return rootView;
    }

    /**
     * Pass an address to replace the list with that page, or null to append the page at nextUrl,
     * or the unfiltered first page when nextUrl is null.
     */
    final void loadNotifications(String url) {
        AppController.getInstance().cancelPendingRequests("Notifications");
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        loading = true;
        // An explicit URL starts a fresh list; without one the next page is appended.
        boolean clearExisting = true;
        if (url == null) {
            clearExisting = false;
            url = ApiConfig.baseUrl + "notifications.html?filter=";
            if (nextUrl != null) {
                url = ApiConfig.baseUrl + nextUrl;
            }
        }
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new NotificationsResponseListener(this, clearExisting), new NotificationsErrorListener(this));
        AppController.getInstance().addToRequestQueue(strReq, "Notifications");
    }

    /**
     * Leaves the list untouched when the page shows the user logged out, and redirects to login
     * instead.
     */
    final void parseNotifications(Document html, boolean clearExisting) {
        if(SessionHelper.isLoggedIn(html)) {
            if (clearExisting) {
                items.clear();
                pageCount = 0;
            }
            // Each table body row becomes one Notification; the first and last rows are skipped by
            // identity, so a page with a single row adds nothing.
            Elements rowElements = html.select(".dataTable tbody tr");
            for (Element rowElement : rowElements) {
                if (rowElement != rowElements.first() && rowElement != rowElements.last()) {
                    // Columns: 1 is the time, 2 the title, 3 the body, and the value of the input
                    // in column 4 is the id.
                    String id = rowElement.select("td:nth-child(4) > input").attr("value");
                    String alertTime = rowElement.select("td:nth-child(1)").text().trim();
                    String title = rowElement.select("td:nth-child(2)").text().trim();
                    String body = rowElement.select("td:nth-child(3)").text().trim();
                    Notification notification = new Notification(id, alertTime, title, body);
                    items.add(notification);
                }
            }
            // pageCount rises by one for each parsed page and restarts with a new list. Starting
            // from 0, the tablet auto-load below fires after pages 1, 2 and 3, so at most four
            // pages load this way.
            pageCount++;
            // attr reads the first matched link's href; a missing next link sets nextUrl to null,
            // which stops both scrolling and tablet auto-load.
            if (html.select(".next a").size() > 0) nextUrl = html.select(".next a").attr("href");
            else nextUrl = null;
            adapter.notifyDataSetChanged();
            // On tablets, further pages are loaded automatically while more exist.
            if (getActivity().getResources().getBoolean(R.bool.is_tablet) && nextUrl != null && pageCount <= 3) loadNotifications(null);
        } else SessionHelper.redirectToLogin(getActivity());
    }

    /**
     * Cancels queued notification requests and clears the loading state and progress indicator
     * when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppController.getInstance().cancelPendingRequests("Notifications");
        loading = false;
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
}
