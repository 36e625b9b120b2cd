package com.fenvilin.libs.view;

import android.content.Context;

/** The confirm dialog under the name {@code CommonDialog}; see {@link DialogBuilder}. */
public class CommonDialog extends DialogBuilder {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }
}
