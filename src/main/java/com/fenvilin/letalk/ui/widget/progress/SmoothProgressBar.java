/*
 * A progress bar that animates between values over 500 ms and hides itself at zero or full.
 * animateToProgress cancels any running animation and starts a new one from the current progress.
 * Every frame passes through the overridden setProgress, which controls visibility.
 */
package com.fenvilin.letalk.ui.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

	private ValueAnimator animator;

	public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimator();
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimator();
	}

	public SmoothProgressBar(Context context) {
		super(context);
		initAnimator();
	}

	private void initAnimator() {
		animator = new ValueAnimator();
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast holds because values are only ever set with setIntValues.
				setProgress((Integer) animation.getAnimatedValue());
			}
		});
	}

	public void animateToProgress(int progress) {
		if (animator != null) {
			animator.cancel();
			// Starts from the progress currently shown, so a new target given mid-animation
			// continues from where the bar is.
			animator.setIntValues(getProgress(), progress);
			animator.start();
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		if (progress > 0 && progress < getMax()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
		// Values at or above max are stored as 0. With max 100, setProgress(100) hides the bar and
		// resets it, so the next animation starts from 0.
		progress = progress >= getMax() ? 0 : progress;
		super.setProgress(progress);
	}



}
