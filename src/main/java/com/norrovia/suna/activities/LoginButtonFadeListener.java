/*
 * Sets the login button's visibility when its fade animation ends. The button is hidden while
 * progress is shown and visible otherwise, the reverse of ProgressFadeListener.
 */
package com.norrovia.suna.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginButtonFadeListener extends AnimatorListenerAdapter {

				@Override
				public void onAnimationEnd(Animator animation) {
					activity.loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
				}
				private final boolean show;
				final LoginActivity activity;

	LoginButtonFadeListener(LoginActivity activity, boolean show) {
		super();
		this.activity = activity;
		this.show = show;
	}
}
