package com.fenvilin.libs.graphics;

/** The library's clipboard helper under this name: see {@link com.fenvilin.libs.utils.ClipboardUtils}. */
public class ClipboardUtil extends com.fenvilin.libs.utils.ClipboardUtils {
}
