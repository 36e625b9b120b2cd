/*
 * Hands out per-module wrappers over private SharedPreferences: init keeps the application
 * context, and each get call builds a new Preferences over that module's file.
 */
package com.meltavel.mobilemiddle.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the class modules, one file per Module. init must run before get.
 */
public class SharedPreferenceUtil {

    public enum Module {
        COMMON
    }

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Preferences get(Module module) {
        // The file name is the prefix plus the lower-cased enum name, so COMMON opens leke_common.
        return new Preferences(sContext.getSharedPreferences("leke_" + module.name().toLowerCase(), Context.MODE_PRIVATE));
    }

    public static class Preferences {

        private final SharedPreferences mPreferences;

        Preferences(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public String getString(String key, String defValue) {
            return mPreferences.getString(key, defValue);
        }

        public SharedPreferences.Editor putString(String key, String value) {
            // Each call starts a new editor, so the change is stored only once the caller commits
            // or applies the returned editor.
            return mPreferences.edit().putString(key, value);
        }
    }
}
