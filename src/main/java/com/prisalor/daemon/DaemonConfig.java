package com.prisalor.daemon;

import android.content.Context;

/**
 * What the keep-alive daemon watches: the service it restarts, the context it starts it from and
 * how often it wakes up. Nothing runs until {@link #enabled} is set.
 */
public final class DaemonConfig {

    /** Shortest wake-up interval the daemon accepts, in milliseconds. */
    static final long MIN_INTERVAL = 3 * 60 * 1000;

    public static boolean enabled;
    public static Context context;
    public static Class<? extends AbsWorkService> serviceClass;
    static long wakeUpInterval = 6 * 60 * 1000;

    private DaemonConfig() {
    }

    public static void init(Context appContext, Class<? extends AbsWorkService> service, long interval) {
        context = appContext.getApplicationContext();
        serviceClass = service;
        if (interval > 0) {
            wakeUpInterval = interval;
        }
        enabled = true;
    }

    public static long interval() {
        return Math.max(wakeUpInterval, MIN_INTERVAL);
    }
}
