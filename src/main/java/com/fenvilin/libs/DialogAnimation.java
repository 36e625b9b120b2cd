package com.fenvilin.libs;

import com.fenvilin.libs.view.effect.EffectType;

/** The dialog entrance effects under the name {@code DialogAnimation}; see {@link EffectType}. */
public class DialogAnimation extends EffectType {

    private DialogAnimation() {
        super(0);
    }
}
