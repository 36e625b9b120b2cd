/*
 * Fades the view once from fully transparent to opaque over the effect duration using an
 * AlphaAnimation.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * 逐渐显现
 */
public class FadeInEffect extends PlayerEffect {

    private AlphaAnimation animation;

    @Override
    public void stop() {
        super.stop();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        LogUtils.logDebug("effect  fade in  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        // Stopping first cancels any running animation and clears the earlier view, so calling
        // play again restarts the effect instead of stacking it.
        stop();

        super.play(view, bundle);

        animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setRepeatCount(0);
        view.startAnimation(animation);

        LogUtils.logDebug("effect  fade in  play");
    }
}
