/*
 * Handles a failed sign-in request. It logs the error, shows the text from ErrorMessages as a
 * short toast and calls showProgress(false), so the form comes back for another try.
 */
package com.norrovia.suna.activities;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.network.error.ErrorMessages;

class LoginErrorListener implements Response.ErrorListener {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(activity.tag, "Error: " + error.getMessage());
						String errorMessage = ErrorMessages.getErrorMessage(error, activity.getApplicationContext());
						Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
						activity.showProgress(false);
					}

	final LoginActivity activity;

	LoginErrorListener(LoginActivity activity) {
		super();
		this.activity = activity;
	}
}
