/*
 * A string request for the sign-in form that sends the player's login, password and remember
 * choice as request parameters.
 */
package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class LoginRequest extends StringRequest {
			
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the request body for POST or PUT. remember is
				// sent as the text true or false, and facebookAdId is sent with no value.
				Map<String, String> login_params = new HashMap<String, String>();
				login_params.put("login", login);
				login_params.put("password", password);
				login_params.put("remember", remember ? "true" : "false");
				login_params.put("facebookAdId", "");
				return login_params;
			}
			private final String login;
			private final String password;
			private final boolean remember;
			final LoginActivity activity;

	LoginRequest(LoginActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String login, String password, boolean remember) {
		super(method, url, listener, errorListener);
		this.activity = activity;
		this.login = login;
		this.password = password;
		this.remember = remember;
	}
}
