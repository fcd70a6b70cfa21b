/*
 * Logs a failed landing page request under LoginActivity's tag and does nothing else, so the
 * sign-in screen stays usable with its current background.
 */
package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class LandingPageErrorListener implements Response.ErrorListener {

              
        @Override
        public void onErrorResponse(VolleyError error) {
                VolleyLog.d(activity.tag, "Error: " + error.getMessage());
        }
       final LoginActivity activity;

LandingPageErrorListener(LoginActivity activity) {
        super();
        this.activity = activity;
}
}
