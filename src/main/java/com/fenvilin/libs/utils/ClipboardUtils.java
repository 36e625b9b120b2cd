/*
 * Copies a string to the system clipboard as one plain-text clip, replacing the clip that was
 * there.
 */
package com.fenvilin.libs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts plain text on the system clipboard. */
public class ClipboardUtils {

    protected ClipboardUtils() {
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" only describes the clip; the string passed in is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
