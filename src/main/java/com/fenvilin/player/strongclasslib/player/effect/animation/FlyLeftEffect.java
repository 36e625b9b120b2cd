/*
 * Slides the view in from the left, starting one view width away from its laid-out position, over
 * the effect duration.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * 从左飞入
 */
public class FlyLeftEffect extends PlayerEffect {

    private TranslateAnimation animation;

    @Override
    public void stop() {
        super.stop();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        LogUtils.logDebug("effect  fly  left  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        stop();

        super.play(view, bundle);

        // Uses the view's current width: a width of 300 starts the slide at an x offset of -300,
        // and a view not yet laid out has width 0 and does not move.
        float start = -view.getWidth();

        animation = new TranslateAnimation(start, 0f, 0f, 0f);
        animation.setDuration(duration);
        animation.setRepeatCount(0);
        view.startAnimation(animation);

        LogUtils.logDebug("effect  fly  left  play");
    }
}
