package com.fenvilin.letalk.imservice.daemon;

import android.content.Intent;
import android.os.IBinder;

/**
 * The IM side's names for the daemon's work service: a start command stops the work once
 * {@link #shouldStopService} says so, and otherwise starts it unless it is already running.
 */
public abstract class AbsWorkService extends com.prisalor.daemon.AbsWorkService {

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void onStopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBindWork(Intent intent, Void v);

    public abstract void onServiceKilled(Intent rootIntent);

    /** Stops the daemon's wake-ups (job and alarm) for the work service. */
    public static void cancelWork() {
        cancelJobAlarmSub();
    }

    @Override
    public final Boolean shouldStart(Intent intent, int flags, int startId) {
        return shouldStopService(intent, flags, startId);
    }

    @Override
    public final Boolean checkCondition(Intent intent, int flags, int startId) {
        return isWorkRunning(intent, flags, startId);
    }

    @Override
    public final void runWork(Intent intent, int flags, int startId) {
        startWork(intent, flags, startId);
    }

    @Override
    public final void doWork(Intent intent, int flags, int startId) {
        onStopWork(intent, flags, startId);
    }

    @Override
    public final IBinder bindInternal(Intent intent, Void v) {
        return onBindWork(intent, v);
    }

    @Override
    public final void prepareRestart(Intent intent) {
        onServiceKilled(intent);
    }
}
