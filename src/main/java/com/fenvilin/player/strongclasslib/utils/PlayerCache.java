/*
 * Keeps temporary string values in a private SharedPreferences file separate from CmakeCache's.
 * init opens the file, and release wipes it and drops the handle. After release, putString is
 * ignored and getString returns the default until init runs again.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerCache {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("player_cmake_temp_cache", Context.MODE_PRIVATE);
    }

    public static void release(){
        clear();
        prefs = null;
    }

    /**
     * Does nothing before init or after release; commit removes all keys synchronously.
     */
    public static void clear() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    public static void putString(String key, String value) {
        if (key != null && value != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * With a null handle the NullPointerException is caught and the default is returned.
     */
    public static String getString(String key, String defaultString) {
        try {
            return prefs.getString(key, defaultString);
        } catch (Exception e) {
            return defaultString;
        }
    }
}
