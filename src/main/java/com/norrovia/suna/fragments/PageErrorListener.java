/*
 * Handles a failed product market page request: it logs the error, shows a long toast with a
 * message built from it, hides the activity's progress spinner and clears the fragment's loading
 * flag.
 */
package com.norrovia.suna.fragments;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.network.error.ErrorMessages;

class PageErrorListener implements Response.ErrorListener {
    final ProductMarketFragment fragment;

    PageErrorListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("ProductMarket", "Error: " + error.getMessage());
        String errorMessage = ErrorMessages.getErrorMessage(error, fragment.getActivity());
        Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        // Clearing loading lets ProductScrollListener ask for the page again on the next scroll.
        fragment.loading = false;
    }
}
