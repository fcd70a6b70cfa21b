/*
 * Animates a ProgressBar from its current value to a target at a fixed speed, so longer moves take
 * proportionally longer. The constructor fixes the time per progress unit; animateTo records the
 * start, clamps the target and starts the animation; applyTransformation then sets the bar on each
 * frame.
 */
package com.norrovia.suna.activities;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
	
	final BattleActivity activity;
	private ProgressBar progressBar;
	private long msPerUnit;
	private int startProgress;
	private int targetProgress;

	public ProgressBarAnimation(BattleActivity battleActivity, ProgressBar progressBar, long durationMs) {
		activity = battleActivity;
		this.progressBar = progressBar;
		// Integer division, so 1000 ms over a max of 100 gives 10 ms per unit.
		msPerUnit = durationMs / progressBar.getMax();
	}
	
	public void animateTo(int targetProgress) {
		//Set started progress as the current progress
		this.startProgress = progressBar.getProgress();
		
		//Set desired progress
		if (targetProgress < 0) {
			targetProgress = 0;
		}
		// Clamps the target into 0..max, so 150 with max 100 becomes 100. Moving from 20 to 70 at
		// 10 ms per unit then lasts 500 ms.
		this.targetProgress = targetProgress > progressBar.getMax() ? progressBar.getMax() : targetProgress;
		
		//Set duration from difference
		this.setDuration(Math.abs(this.targetProgress - this.startProgress) * msPerUnit);
		
		//Set ANIMATION
		progressBar.startAnimation(this);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Moves linearly from start to target, so 20 to 70 at interpolatedTime 0.5 gives 45.
		float newProgress = startProgress + ((targetProgress - startProgress) * interpolatedTime);
		progressBar.setProgress((int)newProgress);
	}

}
