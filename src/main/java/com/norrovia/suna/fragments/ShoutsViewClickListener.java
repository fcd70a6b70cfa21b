/*
 * Starts a fresh load for the source picked in the spinner when the view button is pressed, and
 * logs a VIEW_SHOUTS analytics event with the chosen tab and, for countries, the country id. Each
 * case sets fragment.tab before loading, since buildUrl reads it.
 */
package com.norrovia.suna.fragments;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.norrovia.suna.util.ApiConfig;

import java.util.HashMap;
import java.util.Map;

class ShoutsViewClickListener implements View.OnClickListener {
    final ShoutsFragment fragment;

    ShoutsViewClickListener(ShoutsFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> flurryParams = new HashMap<String, String>();

        switch (fragment.sourceSpinner.getSelectedItemPosition()) {
            // country tab
            case 0:
                fragment.tab = ShoutSource.COUNTRY;
                // The country spinner and the ApiConfig id list share indexes, so a selected
                // position maps straight to its id.
                fragment.countryId = ApiConfig.getCountryIds().get(fragment.countrySpinner.getSelectedItemPosition());
                fragment.loadShouts(fragment.buildUrl());

                flurryParams.put("Tab", "COUNTRY");
                flurryParams.put("Country", fragment.countryId);

                break;

            // military tab
            case 1:
                fragment.tab = ShoutSource.MILITARY;
                fragment.loadShouts(fragment.buildUrl());

                flurryParams.put("Tab", "MILITARY");

                break;

            // friend tab
            case 2:
                fragment.tab = ShoutSource.FRIENDS;
                fragment.loadShouts(ApiConfig.baseUrl + "friendShouts.html");

                flurryParams.put("Tab", "FRIENDS");

                break;

            default:
                break;
        }

        // Logged on every click, with an empty map if the position matches no case.
        FlurryAgent.logEvent("VIEW_SHOUTS", flurryParams);
    }
}
