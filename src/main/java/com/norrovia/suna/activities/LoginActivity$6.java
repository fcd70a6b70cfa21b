package com.norrovia.suna.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class LoginActivity$6 extends StringRequest {

                @Override
                public Request.Priority getPriority() {
                        return Request.Priority.HIGH;
                }
       final LoginActivity activity;

LoginActivity$6(LoginActivity loginactivity, int i, String s, Response.Listener<String> listener, Response.ErrorListener errorlistener) {
               super(i, s, listener, errorlistener);
                activity = loginactivity;
        }
}
