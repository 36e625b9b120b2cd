package com.fenvilin.libs.graphics;

import com.fenvilin.libs.utils.BitmapUtil;

/** The library's bitmap tint helper under this name: see {@link BitmapUtil}. */
public class BitmapTint extends BitmapUtil {
}
