package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class LoginActivity$14 extends StringRequest {
			
			@Override
			protected Map<String, String> getParams() {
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

	LoginActivity$14(LoginActivity loginactivity, int i, String s, Response.Listener<String> listener, Response.ErrorListener errorlistener, String s1, String s2, boolean flag) {
		super(i, s, listener, errorlistener);
		this.activity = loginactivity;
		login = s1;
		password = s2;
		remember = flag;
	}
}
