package com.fenvilin.libs.graphics;

import com.fenvilin.libs.utils.ColorUtils;

/** The library's colour helper under this name: see {@link ColorUtils}. */
public class ColorUtil extends ColorUtils {

    /** The same colour at half its alpha: {@link ColorUtils#toDisabledColor(int)}. */
    public static int toTranslucent(int color) {
        return toDisabledColor(color);
    }
}
