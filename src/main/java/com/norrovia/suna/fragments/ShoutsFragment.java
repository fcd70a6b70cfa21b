/*
 * Shows a paged list of shouts fetched as HTML pages for one of three sources: country, military
 * unit or friends. The spinners pick a source and country, and the view button, the scroll
 * listener and the response listener all call loadShouts, which sends a tagged Volley request
 * whose listener either replaces or extends the shared shouts list. The fields loading, nextUrl,
 * pageCount and the scroll counters are package-private so those listener classes can read and
 * update them. The first fetch only happens while the list is empty.
 */
package com.norrovia.suna.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.ShoutAdapter;
import com.norrovia.suna.model.CountryPrefs;
import com.norrovia.suna.model.Shout;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ShoutsFragment extends Fragment {

	View rootView;
	private RecyclerView recyclerView;

	LinearLayoutManager linearLayoutManager;
	StaggeredGridLayoutManager staggeredLayoutManager;
    GridLayoutManager gridLayoutManager;

	/**
	 * Static so ShoutsResponseListener can refresh it through the class; each onCreateView
	 * replaces it with an adapter over this instance's list.
	 */
	static ShoutAdapter shoutAdapter;

	ShoutSource tab = ShoutSource.COUNTRY;
	Spinner sourceSpinner;
	Spinner countrySpinner;
	String countryId;

	private Button viewButton;

	boolean loading = false; // are we currently loading?
	/**
	 * Relative link to the next page taken from the last response, or null when there is none;
	 * loadShouts(null) prefixes it with the base URL.
	 */
	String nextUrl;
	int pageCount = 0; // to control pagination
	int visibleItemCount; // size of a screen
	int totalItemCount; // total size of dataset
	int firstVisibleItem; // what's the first visible item?

	/**
	 * Backing list of the adapter; the response listener clears or appends to it in place, so the
	 * adapter has to be notified after changes.
	 */
	ArrayList<Shout> shouts = new ArrayList<Shout>();

	private ArrayList<String> tabTitles = new ArrayList<String>(Arrays.asList("Country", "Military Unit", "Friends"));

	public static ShoutAdapter getShoutAdapter() {
		return shoutAdapter;
	}

	public ShoutsFragment() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Phones switch between a two-column staggered grid in landscape and a single-column
		// linear list in portrait; tablets keep the staggered layout set at creation.
		if (AppUtils.isTablet(getActivity()) == false) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				recyclerView.setLayoutManager(staggeredLayoutManager);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				recyclerView.setLayoutManager(linearLayoutManager);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("Shouts");

		rootView = inflater.inflate(R.layout.fragment_shouts2, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

		// set up layout managers
		linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // The staggered grid is used on tablets and in landscape, so the scroll listener has to
        // handle both managers.
        if (AppUtils.isTablet(getActivity()) == true) {
            recyclerView.setLayoutManager(staggeredLayoutManager);
        } else if(getActivity().getResources().getBoolean(R.bool.is_landscape) == true){
			recyclerView.setLayoutManager(staggeredLayoutManager);
		} else {
			recyclerView.setLayoutManager(linearLayoutManager);
		}

		shoutAdapter = new ShoutAdapter(getActivity(), shouts);
		recyclerView.setAdapter(shoutAdapter);

		recyclerView.setOnScrollListener(new ShoutsScrollListener(this));

		sourceSpinner = (Spinner) rootView.findViewById(R.id.shouts_source_spinner);
		ArrayAdapter<String> tabAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_dark, tabTitles);
		sourceSpinner.setAdapter(tabAdapter);
		sourceSpinner.setOnItemSelectedListener(new ShoutsSourceListener(this));

		countrySpinner = (Spinner) rootView.findViewById(R.id.country_spinner);
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_dark, ApiConfig.getCountryNames());
		countrySpinner.setAdapter(countryAdapter);

		viewButton = (Button) rootView.findViewById(R.id.view_button);
		viewButton.setOnClickListener(new ShoutsViewClickListener(this));

		// Gingerbread and below
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			viewButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
		}

		// filter toggle
		ToggleButton filterSwitch = (ToggleButton) rootView.findViewById(R.id.filterSwitch);
		filterSwitch.setOnClickListener(new FilterToggleListener(this, filterSwitch));

		// initial loading
		if (shouts.size() <= 0) {
			// Selecting the default country's index keeps the spinner in step with countryId,
			// which buildUrl reads for the country URL.
			countryId = CountryPrefs.getDefaultCountryId();
			int countryIndex = ApiConfig.getCountryIds().indexOf(countryId);
			countrySpinner.setSelection(countryIndex);
			loadShouts(buildUrl());
		}

		return rootView;
	}

	/**
	 * Country URLs carry countryId, so it must be set before this runs. The other sources take
	 * no parameter.
	 */
	final String buildUrl() {
		String url = "";

		switch (tab) {
		case COUNTRY:
			// For example a countryId of 42 gives baseUrl followed by shouts.html?country=42.
			url = ApiConfig.baseUrl + "shouts.html" + "?country=" + countryId;
			break;
		case MILITARY:
			url = ApiConfig.baseUrl + "militaryUnitShouts.html";
			break;
		case FRIENDS:
			url = ApiConfig.baseUrl + "friendShouts.html";
			break;
		}

		return url;
	}

	/**
	 * Loads shouts into the list
	 */
	final void loadShouts(String nURL) {
		String tag_string_req = "Shouts";

		AppController.getInstance().cancelPendingRequests(tag_string_req);

        // show loading indicator
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

		// Set before the request so the scroll listener starts no further load until a response or
		// error listener resets it.
		loading = true;

		// default case
		String url = buildUrl();

		// whether the current shouts are replaced
		boolean clearExisting = true;

		// A null argument means next page: with nextUrl set it fetches that page and appends, with
		// nextUrl null it fetches the current source's first page, still appending. Any non-null
		// URL is fetched as given and its listener replaces the list.
		if (nURL == null) {
			// next page, appended to the current shouts
			clearExisting = false;

			if (nextUrl != null) {
				url = ApiConfig.baseUrl + nextUrl;
				clearExisting = false;
			}

		} else {
			url = nURL;
			clearExisting = true;
		}

		// The listener's clearExisting flag: true replaces the list, false appends.
		StringRequest strReq = new StringRequest(Method.GET, url, new ShoutsResponseListener(this, clearExisting), new ShoutsErrorListener(this));

		// disable caching
		strReq.setShouldCache(false);

		// add to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// remove loading indicator
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

		// Pending shouts requests go with the view, and loading is reset so a rebuilt view can
		// fetch again.
		AppController.getInstance().cancelPendingRequests("Shouts");
		loading = false;
	}

}
