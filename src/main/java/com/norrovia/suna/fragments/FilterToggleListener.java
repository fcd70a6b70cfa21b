package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.ToggleButton;

import com.norrovia.suna.R;

/**
 * Shows or hides the three filter rows and the search button together, following the toggle's
 * checked state after the click.
 */
class FilterToggleListener implements View.OnClickListener {
    final ProductMarketFragment fragment;

    private final ToggleButton filterToggle;

    FilterToggleListener(ProductMarketFragment productMarketFragment, ToggleButton toggleButton) {
        fragment = productMarketFragment;
        filterToggle = toggleButton;
    }

    @Override
    public void onClick(View view) {
        if (filterToggle.isChecked()) {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the list takes the freed space.
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.linearlayout3).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.GONE);
        }
    }
}
