/*
 * Scales the view once from normal size to double size around its center over the effect duration.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * 放大
 */
public class ZoomInEffect extends PlayerEffect {

    private ScaleAnimation animation;

    @Override
    public void stop() {
        super.stop();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        LogUtils.logDebug("effect  zoom in  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        stop();

        super.play(view, bundle);

        // A pivot of 0.5 relative to the view keeps its center fixed; fillAfter is not set, so the
        // view returns to normal size when the animation ends.
        animation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(0);
        view.startAnimation(animation);

        LogUtils.logDebug("effect  zoom in  play");
    }
}
