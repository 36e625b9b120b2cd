/*
 * Turns each onProgress report into up to three Handler messages, so that onStart,
 * onProgressUpdate and onFinish run when the handler works through its message queue.
 * ProgressDispatcher is a static nested class, so it holds no hidden reference to an outer
 * instance; it gets the listener only through the ProgressHandler constructor. Each message
 * carries its own ProgressModel snapshot of the arguments, so messages waiting in the queue never
 * share state. Subclasses implement onProgressUpdate and may override the empty onStart and
 * onFinish.
 */
package com.fenvilin.letalk.ui.widget.callback;

import android.os.Handler;
import android.os.Message;

import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.ui.handler.ProgressHandler;
import com.fenvilin.letalk.ui.widget.progress.ProgressModel;

/**
 * Handler实现的抽象进度监听，此类不要直接使用，主要是用于桥接用，为了避免内存泄露问题
 */
public abstract class AbstractProgressListener implements ProgressListener {

    /**
     * Set on the first onProgress call and never cleared, so the start message is sent only once
     * per listener instance, even if the listener is reused for later transfers.
     */
    private boolean progressStarted = false;
    private final Handler handler = new ProgressDispatcher(this);

    @Override
    public void onProgress(long progress, long total, boolean done, HttpManager2.RequestTag requestTag) {
        // On the first call the start message (what 2) is queued before the progress message (what
        // 1), so the handler sees it first.
        if (!progressStarted) {
            //如果监听开始了，就分发消息给onStart回调
            progressStarted = true;
            Message message = Message.obtain();
            message.obj = new ProgressModel(progress, total, done, requestTag);
            message.what = 2;
            handler.sendMessage(message);
        }
        //分发监听消息
        Message message = Message.obtain();
        message.obj = new ProgressModel(progress, total, done, requestTag);
        message.what = 1;
        handler.sendMessage(message);
        //如果进度结束了，就分发消息给onFinish回调
        if (done) {
            Message finishMsg = Message.obtain();
            finishMsg.obj = new ProgressModel(progress, total, done, requestTag);
            finishMsg.what = 3;
            handler.sendMessage(finishMsg);
        }
    }

    /**
     * 避免Handler的内存泄露问题
     */
    private static class ProgressDispatcher extends ProgressHandler {

        public ProgressDispatcher(AbstractProgressListener listener) {
            super(listener);
        }

        /**
         * Each override forwards to one listener callback and does nothing when the listener
         * passed in is null: onComplete goes to onStart, onUpdate to onProgressUpdate, and onError
         * to onFinish.
         */
        @Override
        public void onComplete(AbstractProgressListener listener,
                               long progress,
                               long max,
                               boolean done,
                               HttpManager2.RequestTag requestTag) {
            if (listener != null) {
                listener.onStart(progress, max, done, requestTag);
            }
        }

        @Override
        public void onUpdate(AbstractProgressListener listener, long progress, long max, boolean done, HttpManager2.RequestTag requestTag) {
            if (listener != null) {
                listener.onProgressUpdate(progress, max, done, requestTag);
            }
        }

        @Override
        public void onError(AbstractProgressListener listener, long progress, long max, boolean done, HttpManager2.RequestTag requestTag) {
            if (listener != null) {
                listener.onFinish(progress, max, done, requestTag);
            }
        }
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    public void onStart(long progress, long max, boolean done, HttpManager2.RequestTag requestTag) {
    }

    public void onFinish(long progress, long max, boolean done, HttpManager2.RequestTag requestTag) {
    }

    /**
     * 实时回调当前进度
     * @param progress
     * @param max
     * @param done
     * @param requestTag
     */
    public abstract void onProgressUpdate(long progress, long max, boolean done, HttpManager2.RequestTag requestTag);
}
