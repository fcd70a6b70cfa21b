/*
 * Stores the resource id that matches the picked row of the type spinner in the fragment, for use
 * in the search URL.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.AdapterView;

class ResourceTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductMarketFragment fragment;

    ResourceTypeSelectedListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The "Any" row at position 0 gives an empty id, so the search then sends an empty
        // resource value.
        fragment.selectedResource = fragment.resourceTypeIds.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }
}
