package com.fenvilin.libs.utils;

/** The library's bitmap tint helper under this name: see {@link BitmapUtil}. */
public class BitmapUtils extends BitmapUtil {
}
