package com.fenvilin.libs.view;

import android.content.Context;
import android.widget.Toast;

/** A toast of white text in a rounded dark box in the middle of the screen. */
public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return ToastUtils.makeCustom(context, text, duration);
    }
}
