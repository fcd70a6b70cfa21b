package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginActivity$3 implements Response.ErrorListener {
              
        @Override
        public void onErrorResponse(VolleyError volleyerror) {
                com.android.volley.VolleyLog.d(activity.tag, (new StringBuilder("Error: ")).append(volleyerror.getMessage()).toString());
        }
       final LoginActivity activity;

LoginActivity$3(LoginActivity loginactivity) {
        super();
        activity = loginactivity;
}
}
