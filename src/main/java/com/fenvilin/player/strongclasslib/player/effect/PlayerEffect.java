/*
 * Base effect whose play stores the target view and turns the bundle's seconds value into a
 * millisecond duration, and whose stop clears the view's animation and releases the view.
 */
package com.fenvilin.player.strongclasslib.player.effect;

import android.os.Bundle;
import android.view.View;

/**
 * 课件特效
 */
public class PlayerEffect {

    protected View view;
    protected long duration;

    public void play(View view, Bundle bundle) {

        this.view = view;
        duration = (long)(1000 * bundle.getFloat("key_effect_last_time"));
    }

    public void stop() {
        if(view != null) {
            view.clearAnimation();
            view = null;
        }
    }
}
