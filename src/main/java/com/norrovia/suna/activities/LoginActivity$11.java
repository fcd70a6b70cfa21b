package com.norrovia.suna.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginActivity$11 extends AnimatorListenerAdapter {

				@Override
				public void onAnimationEnd(Animator animation) {
					activity.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
				private final boolean show;
				final LoginActivity activity;

	LoginActivity$11(LoginActivity loginactivity, boolean flag) {
		super();
		this.activity = loginactivity;
		show = flag;
	}
}
