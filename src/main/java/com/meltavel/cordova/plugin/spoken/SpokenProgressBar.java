/*
 * A ProgressBar that animates toward each new value over 500 ms and shows itself only while
 * progress lies strictly between 0 and the maximum. Reaching the maximum stores 0 instead, so a
 * finished load leaves the bar hidden and empty for the next one.
 */
package com.meltavel.cordova.plugin.spoken;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpokenProgressBar extends ProgressBar {

    private ValueAnimator animator;

    public SpokenProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    public SpokenProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public SpokenProgressBar(Context context) {
        super(context);
        initAnimator();
    }

    private void initAnimator() {
        animator = new ValueAnimator();
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setProgress((int) valueAnimator.getAnimatedValue());
            }
        });
    }

    /**
     * Cancelling first makes each call start from the value shown now: at 30, a call with 80
     * animates 30 to 80 even if an earlier run was still moving.
     */
    public void animateProgress(int progress) {
        if (animator != null) {
            animator.cancel();
            animator.setIntValues(this.getProgress(), progress);
            animator.start();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // A value of 0 or anything at or above the maximum hides the bar without removing it from
        // the layout.
        if (progress > 0 && progress < this.getMax()) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(INVISIBLE);
        }

        // Storing 0 at completion means the next animation starts from an empty bar.
        if (progress >= this.getMax()) {
            progress = 0;
        }
        super.setProgress(progress);
    }
}
