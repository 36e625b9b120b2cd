package com.fenvilin.libs.utils;

/** The library's app and device information under this name: see {@link AppInfo}. */
public class AppInfoUtils extends AppInfo {
}
