package com.fenvilin.libs.device;

/** The library's density and screen helper under this name: see {@link com.fenvilin.libs.utils.DensityUtils}. */
public class DensityUtils extends com.fenvilin.libs.utils.DensityUtils {
}
