/*
 * Sets the progress view's visibility when its fade animation ends. The view is visible while
 * progress is shown and gone otherwise, the reverse of LoginButtonFadeListener.
 */
package com.norrovia.suna.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressFadeListener extends AnimatorListenerAdapter {

				@Override
				public void onAnimationEnd(Animator animation) {
					activity.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
				private final boolean show;
				final LoginActivity activity;

	ProgressFadeListener(LoginActivity activity, boolean show) {
		super();
		this.activity = activity;
		this.show = show;
	}
}
