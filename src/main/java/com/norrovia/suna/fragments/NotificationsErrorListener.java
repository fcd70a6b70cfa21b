/*
 * Handles a failed notifications request: it logs the error, shows a long toast with the message
 * ErrorMessages builds, and ends the loading state.
 */
package com.norrovia.suna.fragments;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.network.error.ErrorMessages;

class NotificationsErrorListener implements Response.ErrorListener {
    NotificationsErrorListener(NotificationsFragment notificationsFragment) {
        fragment = notificationsFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("Notifications", "Error: " + error.getMessage());
        String errorMessage = ErrorMessages.getErrorMessage(error, fragment.getActivity());
        Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        // Clearing loading lets the scroll listener request the next page again; the cast assumes
        // the fragment sits in a HomeActivity.
        fragment.loading = false;
        ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    final NotificationsFragment fragment;
}
