/*
 * Formats messages and passes them to Debugger under the fixed tag StrongClassLib at debug or
 * error level.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.util.Log;

import com.meltavel.log.watcher.Debugger;

public class LogUtils {
    public static void logDebug(String format, Object... args) {
        // If formatting throws, for example "%d" given a String, the raw format string is logged
        // so the message is not lost.
        try {
            Debugger.d("StrongClassLib", String.format(format, args));
        } catch (Exception e) {
            Debugger.d("StrongClassLib", format);
        }
    }

    public static void logError(String format, Object... args) {
        try {
            Debugger.e("StrongClassLib", String.format(format, args));
        } catch (Exception e) {
            Debugger.e("StrongClassLib", format);
        }
    }

    public static void logException(String str, Throwable e){
        // Appends the throwable's full stack trace after a newline.
        Debugger.e("StrongClassLib", str+"\n"+ Log.getStackTraceString(e));
    }
}
