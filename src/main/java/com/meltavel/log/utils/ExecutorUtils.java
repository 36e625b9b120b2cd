/*
 * Gives the logging code three places to run work. There is the main thread, an unbounded pool
 * that starts threads as needed, and one lazily started HandlerThread whose Looper every caller of
 * getWorkLooper shares.
 */
package com.meltavel.log.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具: UI线程、工作线程池、工作Looper
 */
public class ExecutorUtils {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
    // the dump tasks block their worker for a long time, so each job gets its own thread
    private static final ExecutorService sWorkExecutor = Executors.newCachedThreadPool();
    private static HandlerThread sWorkThread;

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    public static void runOnWorkThread(Runnable runnable) {
        sWorkExecutor.execute(runnable);
    }

    /**
     * Synchronized so that two first calls can't each start a thread. The thread is never quit, so
     * each call returns the same Looper.
     */
    public static synchronized Looper getWorkLooper() {
        if (sWorkThread == null) {
            sWorkThread = new HandlerThread("debugger-work");
            sWorkThread.start();
        }
        return sWorkThread.getLooper();
    }
}
