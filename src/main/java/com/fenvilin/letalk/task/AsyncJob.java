package com.fenvilin.letalk.task;

import android.os.AsyncTask;

/**
 * A background job (params P, result R) on an AsyncTask: running from execute until it ends or is
 * cancelled.
 */
public abstract class AsyncJob<P, R> extends AsyncTask<P, Void, R> {

    public boolean isRunning() {
        return getStatus() == Status.RUNNING && !isCancelled();
    }

    public void cancel() {
        cancel(true);
    }
}
