package com.fenvilin.libs.view;

import android.content.Context;

/** The confirm dialog under the name {@code ConfigurableDialog}; see {@link DialogBuilder}. */
public class ConfigurableDialog extends DialogBuilder {

    public ConfigurableDialog(Context context, int theme) {
        super(context, theme);
    }
}
