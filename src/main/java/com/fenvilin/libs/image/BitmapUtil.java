package com.fenvilin.libs.image;

/** The library's bitmap tint helper under this name: see {@link com.fenvilin.libs.utils.BitmapUtil}. */
public class BitmapUtil extends com.fenvilin.libs.utils.BitmapUtil {
}
