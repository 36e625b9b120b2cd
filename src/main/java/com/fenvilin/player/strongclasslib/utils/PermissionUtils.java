/*
 * Checks and requests Android runtime permissions for an Activity. The request methods first check
 * every permission with hasPermission and only call ActivityCompat.requestPermissions when one is
 * missing. They return true when a request was issued and false when everything was already
 * granted. The outcome then arrives through the activity's permission-result callback with the
 * given request code, and the storage and audio helpers use fixed codes 101 and 102.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {
    /**
     * Stops at the first denied permission; an empty array returns true.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        boolean allPermissions = true;
        for (String perm : permissions) {
            allPermissions = hasPermission(activity, perm);
            if (!allPermissions) {
                break;
            }
        }
        return allPermissions;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        int permissionCode;
        int targetSdk = -1;
        try {
            // targetSdk stays -1 if the package info lookup fails, which selects the Activity
            // check below.
            targetSdk = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
        }
        // Any exception leaves PERMISSION_DENIED, which counts as not granted.
        int result = PackageManager.PERMISSION_DENIED;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 or later, an app targeting below 23 is checked with PermissionChecker,
                // and any other app, including one with an unknown target, with
                // Activity.checkSelfPermission. Below 23, ContextCompat is used.
                if (targetSdk >= 0 && targetSdk < Build.VERSION_CODES.M) {
                    result = PermissionChecker.checkSelfPermission(activity, permission);
                } else {
                    result = activity.checkSelfPermission(permission);
                }
            } else {
                result = ContextCompat.checkSelfPermission(activity, permission);
            }
        } catch (Exception e) {
        }
        // Anything other than PERMISSION_GRANTED maps to false.
        if (result == PackageManager.PERMISSION_GRANTED) {
            permissionCode = 1;
        } else {
            permissionCode = 0;
        }
        if (permissionCode == 0) {
            return false;
        }
        return true;
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean hasPermissions = hasPermissions(activity, permissions);
        if (hasPermissions) {
            // false means nothing was requested because all permissions are already granted, not
            // that the request failed.
            return false;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return true;
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        boolean hasPermission = hasPermission(activity, permission);
        if (hasPermission) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    public static boolean requestStoragePermissions(Activity activity) {
        return requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
    }

    public static boolean requestRecordAudioPermission(Activity activity) {
        return requestPermission(activity, "android.permission.RECORD_AUDIO", 102);
    }
}
