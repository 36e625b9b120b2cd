package com.fenvilin.libs.animation.scale;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** The animation of a banner's selected indicator dot: it grows to 1.5 times its size. */
public class ScaleAnimator {

    public void playOn(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f, 1.5f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f, 1.5f));
        set.setDuration(200);
        set.start();
    }
}
