package com.fenvilin.libs.utils;

/** The library's app and device information under this name: see {@link com.fenvilin.libs.utils.AppInfo}. */
public class AppInfoUtils extends com.fenvilin.libs.utils.AppInfo {
}
