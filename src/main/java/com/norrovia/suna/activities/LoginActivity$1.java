package com.norrovia.suna.activities;

import android.view.View;

class LoginActivity$1 implements View.OnFocusChangeListener {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					activity.checkUsername();
				}
			}

	final LoginActivity activity;

	LoginActivity$1(LoginActivity loginactivity) {
		super();
		this.activity = loginactivity;
	}
}
