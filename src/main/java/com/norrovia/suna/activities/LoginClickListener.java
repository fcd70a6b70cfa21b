/*
 * On a tap of the login button, hides the soft keyboard first and then starts the sign-in attempt.
 */
package com.norrovia.suna.activities;

import android.view.View;

class LoginClickListener  implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				activity.hideKeyboard();
				activity.attemptLogin();
			}

	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		super();
		this.activity = activity;
	}
}
