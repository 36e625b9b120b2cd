package com.fenvilin.libs.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;

/**
 * Toasts. Each call makes a {@link Toast} on the application context (set by {@link #init}, else
 * the given context's application) for the caller to show; a {@code null} context is allowed once
 * {@link #init} has run.
 */
public class ToastUtils {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application;
    }

    static Context context(Context context) {
        if (appContext != null) {
            return appContext;
        }
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context(context), text, duration);
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        Context c = context(context);
        return Toast.makeText(c, c.getText(textRes), duration);
    }

    public static Toast makeTextRes(Context context, int textRes, int duration) {
        return makeText(context, textRes, duration);
    }

    public static Toast makeTextFromRes(Context context, int textRes, int duration) {
        return makeText(context, textRes, duration);
    }

    public static Toast makeTextFromResource(Context context, int textRes, int duration) {
        return makeText(context, textRes, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    /** A toast in the middle of the screen: the icon above the text, in a dark box of the given size in pixels. */
    public static Toast makeToast(Context context, CharSequence text, int iconRes, int width, int height, int duration) {
        Context c = context(context);
        TextView view = new TextView(c);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(c.getResources().getColor(R.color.libs_toast_background));
        background.setCornerRadius(8 * c.getResources().getDisplayMetrics().density);
        view.setBackground(background);
        LinearLayout box = new LinearLayout(c);
        box.addView(view, new LinearLayout.LayoutParams(width, height));
        Toast toast = new Toast(c);
        toast.setView(box);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    /** A toast of the given text in a rounded dark box, in the middle of the screen. */
    static Toast makeCustom(Context context, CharSequence text, int duration) {
        return makeToast(context, text, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, duration);
    }
}
