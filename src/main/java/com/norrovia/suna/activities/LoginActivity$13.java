package com.norrovia.suna.activities;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.network.error.ErrorMessages;

class LoginActivity$13 implements Response.ErrorListener {
					
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						VolleyLog.d(activity.tag, (new StringBuilder("Error: ")).append(volleyerror.getMessage()).toString());
						String errorMessage = ErrorMessages.getErrorMessage(volleyerror, activity.getApplicationContext());
						Toast.makeText(activity.getApplicationContext(), errorMessage, 0).show();
						activity.showProgress(false);
					}

	final LoginActivity activity;

	LoginActivity$13(LoginActivity loginactivity) {
		super();
		this.activity = loginactivity;
	}
}
