/*
 * Slides the view up into its laid-out position from one screen height below, over the effect
 * duration.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

/**
 * 从下飞入
 */
public class FlyBottomEffect extends PlayerEffect {

    private TranslateAnimation animation;

    @Override
    public void stop() {
        super.stop();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        LogUtils.logDebug("effect  fly  bottom  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        // Stopping first cancels any earlier run and its view animation, so calling play again
        // restarts the slide cleanly.
        stop();

        super.play(view, bundle);

        // The offset is the full screen height from ScreenScaleUtils, not the view's height; if
        // screenHeight is still 0, the view does not visibly move.
        float start = ScreenScaleUtils.screenHeight;

        animation = new TranslateAnimation(0f, 0f, start, 0f);
        animation.setDuration(duration);
        animation.setRepeatCount(0);
        view.startAnimation(animation);

        LogUtils.logDebug("effect  fly  bottom  play");
    }
}
