package com.fenvilin.libs.utils;

/** Colour helpers for icon states. */
public class ColorUtils {

    protected ColorUtils() {
    }

    /** The same colour at half its alpha, for a disabled icon. */
    public static int toDisabledColor(int color) {
        int alpha = (color >>> 24) / 2;
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
