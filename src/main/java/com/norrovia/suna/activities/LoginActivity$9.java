package com.norrovia.suna.activities;

import android.view.View;

class LoginActivity$9  implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				activity.hideKeyboard();
				activity.attemptLogin();
			}

	final LoginActivity activity;

	LoginActivity$9(LoginActivity loginactivity) {
		super();
		this.activity = loginactivity;
	}
}
