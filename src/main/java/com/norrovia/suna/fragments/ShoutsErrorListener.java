/*
 * Handles a failed shouts request: it logs the error, shows a long toast with a message derived
 * from that error, then clears the fragment's loading flag and progress spinner so scrolling or
 * the view button can start another load.
 */
package com.norrovia.suna.fragments;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.network.error.ErrorMessages;

class ShoutsErrorListener implements Response.ErrorListener {
    final ShoutsFragment fragment;

    ShoutsErrorListener(ShoutsFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("Shouts", "Error: " + error.getMessage());

        String errorMessage = ErrorMessages.getErrorMessage(error, fragment.getActivity());

        Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();

        fragment.loading = false;

        // remove loading indicator
        ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
}
