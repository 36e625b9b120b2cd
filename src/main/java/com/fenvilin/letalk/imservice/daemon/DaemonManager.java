package com.fenvilin.letalk.imservice.daemon;

import android.app.Application;

import com.prisalor.daemon.DaemonConfig;

/**
 * Hands the IM service to the keep-alive daemon: once initialised, the daemon's watch service,
 * job and receivers restart it every {@code interval} milliseconds while its work should run.
 */
public final class DaemonManager {

    private DaemonManager() {
    }

    public static void initialize(Application app, Class<? extends AbsWorkService> serviceClass, int interval) {
        DaemonConfig.init(app, serviceClass, interval);
    }
}
