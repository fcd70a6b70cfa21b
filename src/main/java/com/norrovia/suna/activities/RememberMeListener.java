/*
 * Copies the remember-me checkbox into LoginActivity.rememberMe on each change, so the sign-in
 * attempt reads the current choice.
 */
package com.norrovia.suna.activities;

import android.widget.CompoundButton;

class RememberMeListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.rememberMe = isChecked;
			}

	final LoginActivity activity;

	RememberMeListener(LoginActivity activity) {
		super();
		this.activity = activity;
	}
}
