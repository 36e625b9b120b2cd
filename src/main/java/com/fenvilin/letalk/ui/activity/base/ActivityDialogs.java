/*
 * Static helpers for the activity base classes: a window-metric stub that returns 0, and factories
 * for loading dialogs that pass their key events on to the owning activity.
 */
package com.fenvilin.letalk.ui.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenvilin.letalk.ui.widget.dialog.LoadingDialog;

public class ActivityDialogs {

    /**
     * Returns 0 in every case; the window null check does not affect the result.
     */
    public static int getSystemBarHeight(Activity activity) {
        if (activity.getWindow() == null) {

        }
        return 0;
    }

    public static LoadingDialog createKeyAwareDialog(final Activity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning false leaves the key unconsumed, so the dialog still handles it itself
            // after the activity has seen it.
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                activity.onKeyDown(keyCode, event);
                return false;
            }
        });
        return dialog;
    }

    public static LoadingDialog createProgressDialog(final Activity activity, boolean cancelable, int message) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        // A positive message is used as a string resource id; zero or less falls back to the
        // string named droidfu_progress_dialog_message, looked up in the app package.
        dialog.updateMessage(activity.getString(
                message > 0 ? message : activity.getResources().getIdentifier(
                        "droidfu_progress_dialog_message", "string", activity.getPackageName())));
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {
                activity.onKeyDown(keyCode, event);
                return false;
            }
        });
        return dialog;
    }
}
