package com.meltavel.base.lekesocket;

import com.meltavel.log.watcher.Debugger;

class LogUtils {

    private static final String TAG = "LekeSocket";

    /**
     * A message that is not a valid format (raw socket text with a '%') is logged as it is.
     */
    static void i(String format, Object... args) {
        try {
            Debugger.i(TAG, String.format(format, args));
        } catch (Exception e) {
            Debugger.i(TAG, format);
        }
    }
}
