/*
 * Reacts to the source spinner by showing the linearlayout2 container only for the Country entry
 * and hiding it for Military Unit and Friends. It loads nothing; loading waits for the view
 * button.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.norrovia.suna.R;

class ShoutsSourceListener implements AdapterView.OnItemSelectedListener {
    final ShoutsFragment fragment;

    ShoutsSourceListener(ShoutsFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's own position rather than the callback argument; the cases follow
        // tabTitles order.
        switch (fragment.sourceSpinner.getSelectedItemPosition()) {
            // country tab
            case 0:
                fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
                break;

            // military tab
            case 1:
                fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
                break;

            // friends tab
            case 2:
                fragment.rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);

                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
