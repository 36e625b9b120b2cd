package com.fenvilin.libs.util;

/** The library's density and screen helper under this name: see {@link com.fenvilin.libs.utils.DensityUtils}. */
public class ScreenUtils extends com.fenvilin.libs.utils.DensityUtils {
}
