package com.fenvilin.libs.util;

/** The library's app and device information under this name: see {@link com.fenvilin.libs.utils.AppInfo}. */
public class AppUtil extends com.fenvilin.libs.utils.AppInfo {
}
