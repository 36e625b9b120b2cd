/*
 * Converts between dp, sp and pixels and reports the screen size, all read from the display
 * metrics of the given context's resources. Every dp-to-pixel alias forwards to one conversion, so
 * changing its rounding changes them all.
 */
package com.fenvilin.libs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/sp/px conversion and screen size from the context's display metrics. The conversions round
 * to the nearest pixel. The other density and screen helper names of the library extend this class.
 */
public class DensityUtils {

    protected DensityUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive input: 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28. The cast truncates toward zero, so -10dp gives -27.
        return (int) (dp * getDensity(context) + 0.5F);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int convertSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / getDensity(context) + 0.5F);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity also carries the user's font scale, so sp sizes grow with the system text
        // size.
        return (int) (sp * metrics(context).scaledDensity + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
