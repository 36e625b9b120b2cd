/*
 * Singleton that picks a PlayerEffect subclass from a PositionedElement's effect code, starts it
 * on the given view and returns it so the caller can stop it later. The effect duration goes into
 * a Bundle under key_effect_last_time, and PlayerEffect.play reads it back and converts it to
 * milliseconds. The initializing flag lets only getInstance call the constructor, and
 * clearInstance lets the next getInstance build a new one.
 */
package com.fenvilin.player.strongclasslib.player.effect;

import android.os.Bundle;
import android.view.View;

import com.fenvilin.player.strongclasslib.player.effect.animation.ColorTransformEffect;
import com.fenvilin.player.strongclasslib.player.effect.animation.FadeInEffect;
import com.fenvilin.player.strongclasslib.player.effect.animation.FlyBottomEffect;
import com.fenvilin.player.strongclasslib.player.effect.animation.FlyLeftEffect;
import com.fenvilin.player.strongclasslib.player.effect.animation.SparkEffect;
import com.fenvilin.player.strongclasslib.player.effect.animation.ZoomInEffect;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;

/**
 * Effect Factory
 */
public class EffectFactory {

    private static EffectFactory instance = null;
    // true while construction from outside getInstance() is forbidden
    private static Boolean initializing = true;

    public static synchronized EffectFactory getInstance() {
        if (instance == null) {
            initializing = false;
            instance = new EffectFactory();
            initializing = true;
        }
        return instance;
    }

    public EffectFactory() {
        if (initializing) {
            throw new Error("只能通过单例获取");
        }
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * Returns null when view or baseInfo is null or the code is not mapped (for example 1 or 8);
     * otherwise the returned effect is already playing. Codes 2, 9, 10 and 11 all map to
     * FadeInEffect.
     */
    public PlayerEffect createEffect(View view, PositionedElement baseInfo) {
        PlayerEffect playerEffect = null;

        if (view != null && baseInfo != null) {
            Bundle bundle = new Bundle();
            // Stored in seconds: PlayerEffect.play multiplies it by 1000, so 0.5 becomes a 500 ms
            // duration.
            bundle.putFloat("key_effect_last_time", baseInfo.getEffectDuration());

            switch (baseInfo.getEffect()) {
                case 2:
                    playerEffect = new FadeInEffect();
                    break;
                case 3:
                    playerEffect = new FlyLeftEffect();
                    break;
                case 4:
                    playerEffect = new FlyBottomEffect();
                    break;
                case 5:
                    playerEffect = new SparkEffect();
                    break;
                case 6:
                    playerEffect = new ColorTransformEffect();
                    break;
                case 7:
                    playerEffect = new ZoomInEffect();
                    break;
                case 9:
                    playerEffect = new FadeInEffect();
                    break;
                case 10:
                    playerEffect = new FadeInEffect();
                    break;
                case 11:
                    playerEffect = new FadeInEffect();
                    break;
            }

            if (playerEffect != null) {
                playerEffect.play(view, bundle);
            }
        }
        return playerEffect;
    }
}
