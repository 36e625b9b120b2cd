package com.fenvilin.libs.utils;

/** The library's bitmap tint helper under this name: see {@link com.fenvilin.libs.utils.BitmapUtil}. */
public class BitmapUtils extends com.fenvilin.libs.utils.BitmapUtil {
}
