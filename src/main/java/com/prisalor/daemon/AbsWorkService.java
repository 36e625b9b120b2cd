package com.prisalor.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class AbsWorkService extends Service {

    protected boolean firstStart = true;

    public abstract Boolean shouldStart(Intent intent, int flags, int startId);

    public abstract IBinder bindInternal(Intent intent, Void aVoid);

    public abstract void prepareRestart(Intent intent);

    public abstract void runWork(Intent intent, int flags, int startId);

    public abstract void doWork(Intent intent, int flags, int startId);

    public static void cancelJobAlarmSub() {
        if (DaemonConfig.enabled) {
            DaemonConfig.context.sendBroadcast(new Intent("com.prisalor.daemon.CANCEL_JOB_ALARM_SUB"));
        }
    }

    public abstract Boolean checkCondition(Intent intent, int flags, int startId);


    protected int handleStartCommand(Intent intent, int flags, int startId) {
        try {
            startService(new Intent(getApplication(), WatchService.class));
        } catch (Exception ignored) {
        }

        Boolean shouldStart = shouldStart(intent, flags, startId);
        if (shouldStart != null) {
            if (shouldStart) {
                restartJob(intent, flags, startId);
            } else {
                fallbackStart(intent, flags, startId);
            }
        }

        if (firstStart) {
            firstStart = false;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                startForeground(1, new Notification());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    try {
                        startService(new Intent(getApplication(), WorkNotificationService.class));
                    } catch (Exception ignored) {
                    }
                }
            }
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(getPackageName(), WatchService.class.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        return START_STICKY;
    }

    void fallbackStart(Intent intent, int flags, int startId) {
        Boolean shouldStart = shouldStart(intent, flags, startId);
        if (shouldStart == null || !shouldStart) {
            Boolean needStart = checkCondition(intent, flags, startId);
            if (needStart == null || !needStart) {
                runWork(intent, flags, startId);
            }
        }
    }

    void restartJob(Intent intent, int flags, int startId) {
        doWork(intent, flags, startId);
        cancelJobAlarmSub();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        handleStartCommand(intent, 0, 0);
        return bindInternal(intent, null);
    }

    protected void restartServices(Intent intent) {
        prepareRestart(intent);
        if (DaemonConfig.enabled) {
            try {
                startService(new Intent(DaemonConfig.context, DaemonConfig.serviceClass));
            } catch (Exception ignored) {
            }
            try {
                startService(new Intent(DaemonConfig.context, WatchService.class));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        restartServices(rootIntent);
    }

    @Override
    public void onDestroy() {
        restartServices(null);
    }

    public static class WorkNotificationService extends Service{
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1, new Notification());
            stopSelf();
            return START_STICKY;
        }
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
