/*
 * Marks the typed username as valid or not from the JSON reply of a username check. It colours the
 * field green or red and then refreshes the login button.
 */
package com.norrovia.suna.activities;

import android.graphics.Color;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UsernameCheckListener implements Response.Listener<JSONObject> {
              
        @Override
        public void onResponse(JSONObject response) {
                handleUsernameCheck(response);
        }

	public void handleUsernameCheck(JSONObject response) {
		String error = null;
		try {
			// getString throws when the reply has no error key, so error stays null and the name
			// counts as valid. Any error value marks it invalid.
			error = response.getString("error");
		} catch (JSONException exception) {
			Log.i(activity.tag, exception.getMessage());
		}
		if (error == null) {
			activity.usernameValid = true;
			activity.usernameField.setTextColor(Color.GREEN);
		} else {
			activity.usernameValid = false;
			activity.usernameField.setTextColor(Color.RED);
		}
		activity.updateLoginButton();
	}
       final LoginActivity activity;

UsernameCheckListener(LoginActivity activity) {
        super();
        this.activity = activity;
}
}
