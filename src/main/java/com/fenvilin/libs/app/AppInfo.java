package com.fenvilin.libs.app;

/** The library's app and device information under this name: see {@link com.fenvilin.libs.utils.AppInfo}. */
public class AppInfo extends com.fenvilin.libs.utils.AppInfo {
}
