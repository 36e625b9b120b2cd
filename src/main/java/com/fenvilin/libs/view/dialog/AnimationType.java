package com.fenvilin.libs.view.dialog;

import com.fenvilin.libs.view.effect.EffectType;

/** The dialog entrance effects under the name {@code AnimationType}; see {@link EffectType}. */
public class AnimationType extends EffectType {

    private AnimationType() {
        super(0);
    }
}
