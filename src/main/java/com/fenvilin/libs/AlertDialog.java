package com.fenvilin.libs;

import android.content.Context;

import com.fenvilin.libs.view.DialogBuilder;

/** The confirm dialog under the name {@code AlertDialog}; see {@link DialogBuilder}. */
public class AlertDialog extends DialogBuilder {

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }
}
