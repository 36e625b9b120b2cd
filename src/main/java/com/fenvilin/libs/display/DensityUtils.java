package com.fenvilin.libs.display;

/** The library's density and screen helper under this name: see {@link com.fenvilin.libs.utils.DensityUtils}. */
public class DensityUtils extends com.fenvilin.libs.utils.DensityUtils {
}
