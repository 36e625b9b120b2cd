/*
 * Makes a PlayerElementText's text color blink between two colors over the effect duration using a
 * CountDownTimer, then sets color -1 when the timer ends; other view types are kept but their
 * color is not changed. play sets the starting color and then starts the cycle. stop cancels the
 * timer, which also runs onFinish so the final color is applied, and then drops the view.
 */
package com.fenvilin.player.strongclasslib.player.effect.animation;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementText;
import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * 颜色变换
 */
public class ColorTransformEffect extends PlayerEffect {

    private CountDownTimer timer;


    public ColorTransformEffect() {
    }

    @Override
    public void stop() {
        // Must run before view is cleared, because cancelTimer calls onFinish, which sets the
        // final color only while view is still set.
        cancelTimer();

        if (view != null) {
            view = null;
        }

        LogUtils.logDebug("effect  color transform  stop");
    }

    @Override
    public void play(View view, Bundle bundle) {
        super.play(view, bundle);

        if(view instanceof PlayerElementText) {
            ((PlayerElementText) view).setTextColor(0x333333);

            startColorCycle();
        }

        LogUtils.logDebug("effect  color transform  play");
    }

    private void startColorCycle() {
        // Cancelling any earlier timer stops repeated play calls from leaving two timers toggling
        // the same view.
        cancelTimer();

        // alternates the text color on each of 8 ticks
        timer = new CountDownTimer(duration, duration / 8L) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.logDebug("effect  color transform  time:" + millisUntilFinished);
                if (view != null && view instanceof PlayerElementText) {
                    // With a duration of 800 ms the ticks fall every 100 ms: at 700 ms left,
                    // 8*700/800 = 7 is odd, giving the red color; at 600 ms left it is 6, giving
                    // the grey color.
                    if ((8L * millisUntilFinished / duration) % 2L == 1L) {
                        ((PlayerElementText) view).setTextColor(0xDD0000);
                    } else {
                        ((PlayerElementText) view).setTextColor(0x333333);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (view != null && view instanceof PlayerElementText) {
                    ((PlayerElementText) view).setTextColor(-1);
                    // Clearing the field at the natural end means a later cancelTimer does not run
                    // onFinish a second time.
                    timer.cancel();
                    timer = null;
                }
            }
        }.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // Called by hand because CountDownTimer.cancel does not call onFinish; this applies
            // the final color at once.
            timer.onFinish();
            timer = null;
        }
    }


}
