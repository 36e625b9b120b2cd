package com.fenvilin.letalk;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity, with removeDialog as Android has it: the managed dialog is dismissed
 * and then forgotten, where Robolectric's own only forgets it.
 */
@Implements(Activity.class)
public class ManagedDialogsActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int dialogId) {
        Dialog dialog = getDialogById(dialogId);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(dialogId);
    }
}
