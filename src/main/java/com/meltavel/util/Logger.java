/*
 * Thin static front over android.util.Log: each level has a form with the fixed default tag and
 * one taking the caller's tag.
 */
package com.meltavel.util;

import android.util.Log;

/**
 * Logging of the online-class modules through android.util.Log, under the tag "LekeClass" unless
 * one is given.
 */
public class Logger {

    private static final String TAG = "LekeClass";

    public static void log(String msg) {
        // log writes at verbose level, not debug.
        Log.v(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * json writes the text unchanged at debug level, with no parsing or pretty-printing.
     */
    public static void json(String tag, String json) {
        Log.d(tag, json);
    }
}
