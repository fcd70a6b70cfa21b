package com.norrovia.suna.activities;

import android.widget.CompoundButton;

class LoginActivity$7 implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.rememberMe = isChecked;
			}

	final LoginActivity activity;

	LoginActivity$7(LoginActivity loginactivity) {
		super();
		this.activity = loginactivity;
	}
}
