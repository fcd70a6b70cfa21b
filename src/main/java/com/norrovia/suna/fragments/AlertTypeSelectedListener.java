/*
 * Records the alert type chosen in the spinner as the address the fragment loads next, without
 * starting a request itself.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.norrovia.suna.util.ApiConfig;

class AlertTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final NotificationsFragment fragment;

    AlertTypeSelectedListener(NotificationsFragment notificationsFragment) {
        fragment = notificationsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes filterValues, so position 0 yields an empty filter, which is the
        // unfiltered list.
        fragment.url = ApiConfig.baseUrl + "notifications.html?filter=" + fragment.filterValues.get(position);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
