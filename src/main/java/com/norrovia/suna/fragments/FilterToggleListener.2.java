package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.ToggleButton;

import com.norrovia.suna.R;

/**
 * Shows the filter controls while the toggle is checked and hides all of them otherwise.
 */
class FilterToggleListener implements View.OnClickListener {
    private final ToggleButton filterToggle;
    final ShoutsFragment fragment;

    FilterToggleListener(ShoutsFragment aFragment, ToggleButton aFilterToggle) {
        fragment = aFragment;
        filterToggle = aFilterToggle;
    }

    @Override
    public void onClick(View v) {

        if (filterToggle.isChecked()) {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);

            // The country row appears only for the country source, matching ShoutsSourceListener.
            if (fragment.sourceSpinner.getSelectedItemPosition() == 0) {
                fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
            }

            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
        } else {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.GONE);
        }
    }
}
