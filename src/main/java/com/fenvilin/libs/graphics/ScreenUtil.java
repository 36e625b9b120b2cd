package com.fenvilin.libs.graphics;

/** The library's density and screen helper under this name: see {@link com.fenvilin.libs.utils.DensityUtils}. */
public class ScreenUtil extends com.fenvilin.libs.utils.DensityUtils {
}
