/*
 * Reads the system auto-rotate setting: a stored 1 gives true, any other value gives false, and a
 * missing setting returns def.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.provider.Settings;

public class RotationUtils {
    public static boolean isAutoRotateEnabled(Context context, boolean def) {
        boolean result = true;
        try {
            if (Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation") != 1) {
                result = false;
            }
            return result;
        } catch (Settings.SettingNotFoundException e) {
            return def;
        }
    }
}
