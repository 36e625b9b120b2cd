/*
 * Wraps android.util.Log so that each level writes only while the inherited DEBUG flag is set. It
 * returns -1 when a message is suppressed and Log's own result otherwise. When SHOW_DETAIL_INFO is
 * on, each message gets a prefix with the current thread's name and the calling method and line.
 * getFunctionName finds that caller by walking the current stack past native, Thread and Debugger
 * frames. The v and d overloads that take a boolean add a per-call switch, checked before DEBUG.
 */
package com.meltavel.log.watcher;

import android.util.Log;

/**
 * @ClassName: Debugger
 */
public class Debugger extends Debug {

    private static final boolean LOG_V = true;
    private static final boolean LOG_D = true;
    private static final boolean LOG_I = true;
    private static final boolean LOG_W = true;
    private static final boolean LOG_E = true;

    /**
     * Off by default. When on, every written message costs a stack walk to build the caller
     * prefix.
     */
    private static boolean SHOW_DETAIL_INFO = false;

    public static void setShowDetailInfo(boolean showDetailInfo) {
        SHOW_DETAIL_INFO = showDetailInfo;
    }

    public static int v(String tag, String msg) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.v(tag, getFunctionName() + '-' + msg) : Log.v(tag, msg);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.v(tag, getFunctionName() + '-' + msg, tr) : Log.v(tag, msg, tr);
        }
        return -1;
    }

    /**
     * seperateOnOff is checked first: false returns -1 without looking at DEBUG, and true defers
     * to v(tag, message).
     */
    public static int v(String tag, boolean seperateOnOff, String message) {
        if (seperateOnOff) {
            return v(tag, message);
        }
        return -1;
    }

    public static int d(String tag, String msg) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.d(tag, getFunctionName() + '-' + msg) : Log.d(tag, msg);
        }
        return -1;
    }

    public static int d(String tag, boolean seperateOnOff, String message) {
        if (seperateOnOff) {
            return d(tag, message);
        }
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.d(tag, getFunctionName() + '-' + msg, tr) : Log.d(tag, msg, tr);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.i(tag, getFunctionName() + '-' + msg) : Log.i(tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.i(tag, getFunctionName() + '-' + msg, tr) : Log.i(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.w(tag, getFunctionName() + '-' + msg) : Log.w(tag, msg);
        }
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.w(tag, getFunctionName() + '-' + msg, tr) : Log.w(tag, msg, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.e(tag, getFunctionName() + '-' + msg) : Log.e(tag, msg);
        }
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            return SHOW_DETAIL_INFO ?
                    Log.e(tag, getFunctionName() + '-' + msg, tr) : Log.e(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Returns the first stack frame that is not native, not from Thread and not from Debugger.
     * That is normally the code that called into a Debugger logging method.
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(Debugger.class.getName())) {
                continue;
            }
            // The line number and method name come from the matched frame, but the thread name is
            // read from the current thread.
            return "[ " + Thread.currentThread().getName() + ": "
                    + st.getLineNumber() + " " + st.getMethodName() + " ]";
        }

        // Reached only if every frame was skipped; string concatenation in the callers then puts
        // "null" before the message.
        return null;
    }
}
