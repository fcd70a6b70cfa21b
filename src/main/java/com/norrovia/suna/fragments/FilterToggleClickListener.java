/*
 * Shows or hides the filter controls, the spinner row and the view button, each time the toggle is
 * clicked.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.ToggleButton;

import com.norrovia.suna.R;

class FilterToggleClickListener implements View.OnClickListener {
    private final ToggleButton toggleButton;

    FilterToggleClickListener(NotificationsFragment notificationsFragment, ToggleButton button) {
        fragment = notificationsFragment;
        toggleButton = button;
    }

    @Override
    public void onClick(View view) {
        // ToggleButton flips its checked state before onClick runs, so isChecked is the new state;
        // GONE also frees the space the controls took.
        if (toggleButton.isChecked()) {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
        }
        else {
            fragment.rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.view_button).setVisibility(View.GONE);
        }
    }

    final NotificationsFragment fragment;
}
