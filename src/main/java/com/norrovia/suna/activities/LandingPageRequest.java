/*
 * A string request for the landing page that reports HIGH priority, so Volley's queue dispatches
 * it ahead of waiting requests of normal or low priority. The caller supplies the method, the URL
 * and both listeners.
 */
package com.norrovia.suna.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class LandingPageRequest extends StringRequest {

                @Override
                public Request.Priority getPriority() {
                        return Request.Priority.HIGH;
                }
       final LoginActivity activity;

LandingPageRequest(LoginActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
               super(method, url, listener, errorListener);
                this.activity = activity;
        }
}
