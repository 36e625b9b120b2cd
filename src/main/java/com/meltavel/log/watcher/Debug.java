/*
 * Holds the shared tag and DEBUG switch that the log helpers check; setTag recomputes loggability,
 * while setDebug can only enable it.
 */
package com.meltavel.log.watcher;

import android.util.Log;

/**
 * @ClassName: Debug
 */
public class Debug {

     static String TAG = "Debug";
     static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void setTag(String tag) {
        Debug.TAG = tag;
        Debug.DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void setDebug(boolean debug) {
        Debug.DEBUG |= debug;
    }
}
