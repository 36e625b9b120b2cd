package com.fenvilin.libs.view;

import android.content.Context;

/** The confirm dialog under the name {@code EffectDialog}; see {@link DialogBuilder}. */
public class EffectDialog extends DialogBuilder {

    public EffectDialog(Context context, int theme) {
        super(context, theme);
    }
}
