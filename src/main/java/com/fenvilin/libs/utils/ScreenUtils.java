package com.fenvilin.libs.utils;

/** The library's density and screen helper under this name: see {@link DensityUtils}. */
public class ScreenUtils extends DensityUtils {
}
