package com.fenvilin.libs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App and device information: version code and name from the package manager, brand, model and
 * system version from {@link Build}. The other AppInfo names of the library extend this class.
 */
public class AppInfo {

    protected AppInfo() {
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Version code of the running app, 0 when the package is unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Version name of the running app, "" when the package is unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Device description sent at login: brand and model. */
    public static String getDeviceInfo() {
        return getBrand() + " " + getModel();
    }

    /** Client description sent at login: platform and system version. */
    public static String getClientInfo() {
        return "Android " + getSystemVersion();
    }
}
