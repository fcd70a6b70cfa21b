/*
 * Runs the username check only when the username field loses focus, that is, once the player moves
 * on from it.
 */
package com.norrovia.suna.activities;

import android.view.View;

class UsernameFocusListener implements View.OnFocusChangeListener {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					activity.checkUsername();
				}
			}

	final LoginActivity activity;

	UsernameFocusListener(LoginActivity activity) {
		super();
		this.activity = activity;
	}
}
