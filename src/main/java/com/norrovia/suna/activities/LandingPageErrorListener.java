package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LandingPageErrorListener implements Response.ErrorListener {

              
        @Override
        public void onErrorResponse(VolleyError error) {
                com.android.volley.VolleyLog.d(activity.tag, (new StringBuilder("Error: ")).append(error.getMessage()).toString());
        }
       final LoginActivity activity;

LandingPageErrorListener(LoginActivity activity) {
        super();
        this.activity = activity;
}
}
