/*
 * Scales sizes from a 900x500 design to the device by proportion, using static fields that must be
 * filled in first: screenWidth and screenHeight for layout, scale for fonts. Until they are set,
 * every result is 0.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

public class ScreenScaleUtils {

    /**
     * 设计ui的宽与高
     */
    public static int designWidth = 900;
    public static int designHeight = 500;

    /**
     * 设备的宽与高.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * 缩放比例.
     */
    public static float scale = 0;

    /**
     * 对根据设计的设备宽度缩放至目标设备.
     *
     * @param size
     *            size
     * @return size
     */
    public static int scaleWidth(int size) {
        // Dividing in double avoids integer truncation: 450 on a 1920-wide screen gives 960.
        return (int) (((double) size / (double) designWidth)
                * (double) screenWidth);
    }

    public static float scaleWidth(float size) {
        return (size / (float) designWidth) * (float) screenWidth;
    }

    /**
     * 对根据设计的设备高度缩放至目标设备.
     *
     * @param size
     *            size
     * @return size
     */
    public static float scaleHeight(float size) {
        return (size / (float) designHeight) * (float) screenHeight;
    }

    public static int scaleHeight(int size) {
        return (int) (((double) size / (double) designHeight)
                * (double) screenHeight);
    }

    public static float scaleFont(float size) {
        return scale * size;
    }


    public static SpannableStringBuilder scaleSpans(SpannableStringBuilder sp) {
        AbsoluteSizeSpan[] sizeSpanArray = sp.getSpans(0, sp.length(), AbsoluteSizeSpan.class);
        for (int i = 0; i < sizeSpanArray.length; i++) {
            int start = sp.getSpanStart(sizeSpanArray[i]);
            int end = sp.getSpanEnd(sizeSpanArray[i]);
            int flag = sp.getSpanFlags(sizeSpanArray[i]);
            sp.removeSpan(sizeSpanArray[i]);
            // Each size span is replaced by one of scale times its size, truncated, keeping its
            // range, flags and dip unit; a second call scales again.
            int size = (int) (sizeSpanArray[i].getSize() * scale);
            sp.setSpan(new AbsoluteSizeSpan(size, sizeSpanArray[i].getDip()), start, end, flag);
        }
        return sp;
    }
}
