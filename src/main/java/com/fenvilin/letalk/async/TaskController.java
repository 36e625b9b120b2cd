package com.fenvilin.letalk.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a piece of background work with the user's {@link Context}: the work (an {@link AsyncWork},
 * or a subclass's doInBackground) runs off the main thread, and progress, result and error come
 * back on the main thread, to the hooks below and to the callbacks set. Call prepare before each
 * execute.
 */
public class TaskController<ParamT, ProgressT, ReturnT> {

    private final Context context;
    private AsyncWork<ParamT, ProgressT, ReturnT> work;
    private ResultCallback<ParamT, ReturnT> resultCallback;
    private ErrorCallback<ParamT> errorCallback;
    private ProgressCallback<ProgressT> progressCallback;
    private Runner runner;
    private int mode;
    private int dialogId = -1;

    public TaskController(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setWork(AsyncWork<ParamT, ProgressT, ReturnT> work) {
        this.work = work;
    }

    public void setResultCallback(ResultCallback<ParamT, ReturnT> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setErrorCallback(ErrorCallback<ParamT> errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 1 runs on the shared thread pool, beside other tasks; any other value (the default 0) runs
     * after the tasks queued before it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The id of the host activity's dialog (its onCreateDialog) shown while the task runs; -1,
     * the default, shows none.
     */
    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    @SuppressWarnings("deprecation")
    private void showDialog(boolean show) {
        if (dialogId < 0 || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (show) {
            if (!activity.isFinishing()) {
                activity.showDialog(dialogId);
            }
        } else {
            activity.removeDialog(dialogId);
        }
    }

    public void setProgressCallback(ProgressCallback<ProgressT> progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Makes a fresh run; an AsyncTask runs only once.
     */
    public void prepare() {
        runner = new Runner();
    }

    @SafeVarargs
    public final void execute(ParamT... params) {
        if (runner == null) {
            prepare();
        }
        showDialog(true);
        if (mode == 1) {
            runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            runner.execute(params);
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return runner != null && runner.cancel(mayInterruptIfRunning);
    }

    public AsyncTask.Status getStatus() {
        return runner == null ? AsyncTask.Status.PENDING : runner.getStatus();
    }

    public boolean isCancelled() {
        return runner != null && runner.isCancelled();
    }

    protected boolean isNotCancelled() {
        return !isCancelled();
    }

    /**
     * Hands progress to the main thread, where onProgressUpdate receives it.
     */
    @SafeVarargs
    public final void publishProgress(ProgressT... values) {
        if (runner != null) {
            runner.progress(values);
        }
    }

    /**
     * Runs the work with the first param; subclasses override it with their own work.
     */
    @SuppressWarnings("unchecked")
    protected ReturnT doInBackground(Context context, ParamT... params) throws Exception {
        if (work == null) {
            return null;
        }
        return work.call(this, params != null && params.length > 0 ? params[0] : null);
    }

    /**
     * On the main thread; passes the progress to the progress callback.
     */
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(ProgressT... values) {
        if (progressCallback != null) {
            progressCallback.onProgress(0, values);
        }
    }

    protected void onSuccess(Context context, ReturnT result) {
    }

    protected void onError(Context context, Exception e) {
    }

    protected void onPostExecute(Context context, ReturnT result) {
    }

    private class Runner extends AsyncTask<ParamT, ProgressT, ReturnT> {
        private Exception error;
        private ParamT param;

        @SafeVarargs
        final void progress(ProgressT... values) {
            publishProgress(values);
        }

        @SafeVarargs
        @Override
        protected final ReturnT doInBackground(ParamT... params) {
            param = params != null && params.length > 0 ? params[0] : null;
            try {
                return TaskController.this.doInBackground(context, params);
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(ProgressT... values) {
            TaskController.this.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(ReturnT result) {
            showDialog(false);
        }

        @Override
        protected void onPostExecute(ReturnT result) {
            showDialog(false);
            if (error != null) {
                onError(context, error);
                if (errorCallback != null) {
                    errorCallback.onError(0, error, param);
                }
                return;
            }
            onSuccess(context, result);
            TaskController.this.onPostExecute(context, result);
            if (resultCallback != null) {
                resultCallback.onResult(0, result, param);
            }
        }
    }
}
