/*
 * Logs a failed background refresh and leaves the current list and state as they were.
 */
package com.norrovia.suna.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class RefreshErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("ProductMarket", "Error: " + error.getMessage());
    }
}
