/*
 * Flashes the view by fading it in from transparent six times in a row, with the six runs filling
 * the effect duration together.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * 闪烁
 */
public class SparkEffect extends PlayerEffect {

    private AlphaAnimation animation;

    @Override
    public void stop() {
        super.stop();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        LogUtils.logDebug("effect  spark  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        stop();

        super.play(view, bundle);

        animation = new AlphaAnimation(0f, 1f);
        // One run plus 5 repeats, each lasting duration/6: 1200 ms gives six 200 ms fades, and
        // integer division drops any remainder.
        animation.setDuration(duration / 6);
        animation.setRepeatCount(5);
        view.startAnimation(animation);

        LogUtils.logDebug("effect  spark  play");
    }
}
