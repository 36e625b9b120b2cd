package com.fenvilin.libs.graphics;

/** The library's bitmap tint helper under this name: see {@link com.fenvilin.libs.utils.BitmapUtil}. */
public class BitmapTint extends com.fenvilin.libs.utils.BitmapUtil {
}
