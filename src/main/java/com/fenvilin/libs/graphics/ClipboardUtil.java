package com.fenvilin.libs.graphics;

import com.fenvilin.libs.utils.ClipboardUtils;

/** The library's clipboard helper under this name: see {@link ClipboardUtils}. */
public class ClipboardUtil extends ClipboardUtils {
}
