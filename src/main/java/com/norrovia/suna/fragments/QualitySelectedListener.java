/*
 * Stores the position picked in the quality spinner in the fragment as the quality filter:
 * position 0 is any quality, and 1 to 5 are Q1 to Q5.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.AdapterView;

class QualitySelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductMarketFragment fragment;

    QualitySelectedListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        fragment.selectedQuality = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }
}
