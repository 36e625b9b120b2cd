package com.fenvilin.libs.graphics;

import com.fenvilin.libs.utils.DensityUtils;

/** The library's density and screen helper under this name: see {@link DensityUtils}. */
public class DpUtil extends DensityUtils {
}
