package com.fenvilin.libs.view.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The entrance effect of a {@link com.fenvilin.libs.view.DialogBuilder}: the dialog panel fades
 * in, or slides in from the top or from the right while fading in. The same effects are known
 * under several names ({@code DialogAnimation}, {@code AnimationType}, {@code Type}); those
 * classes extend this one.
 */
public class EffectType {

    public static final EffectType Fadein = new EffectType(0);
    public static final EffectType Slidetop = new EffectType(1);
    public static final EffectType Slideright = new EffectType(2);

    private final int kind;

    protected EffectType(int kind) {
        this.kind = kind;
    }

    /** Runs the effect on the given view over {@code duration} milliseconds. */
    public Animator start(View view, long duration) {
        AnimatorSet set = new AnimatorSet();
        Animator fade = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        if (kind == 1) {
            set.playTogether(ObjectAnimator.ofFloat(view, "translationY", -300f, 0f), fade);
        } else if (kind == 2) {
            set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 300f, 0f), fade);
        } else {
            set.play(fade);
        }
        set.setDuration(Math.abs(duration));
        set.start();
        return set;
    }
}
