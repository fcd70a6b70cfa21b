/*
 * Stores the country id for the picked spinner row in the fragment, where SearchClickListener
 * reads it to build the search URL.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductMarketFragment fragment;

    CountrySelectedListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The spinner position indexes countryIds, so that list must match the countryNames shown
        // in the spinner, row for row.
        fragment.selectedCountryId = fragment.countryIds.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }
}
