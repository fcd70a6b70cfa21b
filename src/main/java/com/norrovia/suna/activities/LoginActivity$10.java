package com.norrovia.suna.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginActivity$10 extends AnimatorListenerAdapter {

				@Override
				public void onAnimationEnd(Animator animation) {
					activity.loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
				}
				private final boolean show;
				final LoginActivity activity;

	LoginActivity$10(LoginActivity loginactivity, boolean flag) {
		super();
		this.activity = loginactivity;
		show = flag;
	}
}
