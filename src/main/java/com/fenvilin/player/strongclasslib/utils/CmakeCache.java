/*
 * Stores strings, longs and booleans in a private SharedPreferences file through static methods
 * that share one handle, and init must set that handle before any write takes effect. Writes are
 * skipped for a null key or value and are committed synchronously. Reads fall back to the caller's
 * default if the handle is unset or the stored type differs. joinKeys builds compound keys for
 * these calls.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CmakeCache {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("cmake_cache", Context.MODE_PRIVATE);
    }

    /**
     * Skipped silently before init or for null arguments; commit blocks the calling thread until
     * the value is written.
     */
    public static void putString(String key, String value) {
        if (key != null && value != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void putLong(String key, Long value) {
        if (key != null && value != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void putBoolean(String key, Boolean value) {
        if (key != null && value != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Before init, prefs is null and the NullPointerException is caught. A value stored under the
     * key with another type throws ClassCastException, which is also caught, so the default is
     * returned.
     */
    public static boolean getBoolean(String key,boolean defaultValue){
        try {
            return prefs.getBoolean(key,defaultValue);
        }catch (Exception e){
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultLong) {
        try {
            return prefs.getLong(key, defaultLong);
        } catch (Exception e) {
            return defaultLong;
        }
    }

    public static String getString(String key, String defaultString) {
        try {
            return prefs.getString(key, defaultString);
        } catch (Exception e) {
            return defaultString;
        }
    }

    /**
     * Joins with underscores, skipping the separator while the result is still empty:
     * ("a","b","c") gives "a_b_c", ("","b") gives "b", and no arguments give "".
     */
    public static String joinKeys(String... strs){
        String key = "";
        if (strs.length>0){
            for (int i=0;i<strs.length;i++){
                if (key.equals("")){
                    key = strs[i];
                }else{
                    key = key+"_"+strs[i];
                }
            }
        }
        return key;
    }
}
