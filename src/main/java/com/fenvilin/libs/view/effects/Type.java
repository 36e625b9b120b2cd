package com.fenvilin.libs.view.effects;

import com.fenvilin.libs.view.effect.EffectType;

/** The dialog entrance effects under the name {@code Type}; see {@link EffectType}. */
public class Type extends EffectType {

    private Type() {
        super(0);
    }
}
