/*
 * Shows or hides the filter views of either the shouts screen or the product market screen when
 * the filter toggle is clicked. Each instance serves one screen: one constructor sets fragment and
 * leaves productMarketFragment null, and the other does the reverse. onClick picks the screen by
 * which field is set. A checked toggle makes the filters and the view button visible, and an
 * unchecked one sets them GONE so they take no space.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.ToggleButton;

import com.norrovia.suna.R;

class FilterToggleListener implements View.OnClickListener {
    private final ToggleButton filterToggle;
    final ShoutsFragment fragment;
    final ProductMarketFragment productMarketFragment;

    FilterToggleListener(ShoutsFragment aFragment, ToggleButton aFilterToggle) {
        fragment = aFragment;
        productMarketFragment = null;
        filterToggle = aFilterToggle;
    }

    FilterToggleListener(ProductMarketFragment productMarketFragment, ToggleButton toggleButton) {
        fragment = null;
        this.productMarketFragment = productMarketFragment;
        filterToggle = toggleButton;
    }

    @Override
    public void onClick(View v) {
        // A non-null product market fragment means the second constructor was used, so fragment is
        // null here and must not be touched.
        if (productMarketFragment != null) {
            onProductMarketClick();
            return;
        }

        if (filterToggle.isChecked()) {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);

            // The second filter row is shown only while the source spinner is on its first entry,
            // but hiding, below, removes all three views.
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

    private void onProductMarketClick() {
        // All four views switch together here, with no row that depends on a spinner.
        if (filterToggle.isChecked()) {
            productMarketFragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);
            productMarketFragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
            productMarketFragment.rootView.findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
            productMarketFragment.rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
        } else {
            productMarketFragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
            productMarketFragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
            productMarketFragment.rootView.findViewById(R.id.linearlayout3).setVisibility(View.GONE);
            productMarketFragment.rootView.findViewById(R.id.view_button).setVisibility(View.GONE);
        }
    }
}
