/*
 * Delivers progress events carried in a ProgressModel to a listener on the main thread. The
 * constructor binds the handler to the main looper and holds the listener only through a weak
 * reference, so queued messages never keep it alive. handleMessage unwraps msg.obj and calls one
 * of three abstract callbacks that subclasses implement. The listener is passed back into each
 * callback, so subclasses need no strong reference of their own.
 */
package com.fenvilin.letalk.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.ui.widget.callback.AbstractProgressListener;
import com.fenvilin.letalk.ui.widget.progress.ProgressModel;

import java.lang.ref.WeakReference;

public abstract class ProgressHandler extends Handler {
    /**
     * Cleared once the listener is garbage collected; after that, every message with code 1, 2 or
     * 3 is dropped without calling any callback.
     */
    private final WeakReference<AbstractProgressListener> targetRef;

    public ProgressHandler(AbstractProgressListener target) {
        super(Looper.getMainLooper());
        this.targetRef = new WeakReference<>(target);
    }

    public abstract void onUpdate(AbstractProgressListener target, long currentBytes, long contentLength, boolean done, HttpManager2.RequestTag tag);

    public abstract void onComplete(AbstractProgressListener target, long currentBytes, long contentLength, boolean done, HttpManager2.RequestTag tag);

    public abstract void onError(AbstractProgressListener target, long currentBytes, long contentLength, boolean done, HttpManager2.RequestTag tag);

    @Override
    public void handleMessage(Message msg) {
        // Codes 1, 2 and 3 select onUpdate, onComplete and onError, and for each of them msg.obj
        // must be a ProgressModel or the cast fails. Any other code falls through to the base
        // Handler.
        switch (msg.what) {
            case 1: {
                AbstractProgressListener target = targetRef.get();
                if (target != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onUpdate(target, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone(), progressModel.getTag());
                }
                break;
            }
            case 2: {
                AbstractProgressListener target = targetRef.get();
                if (target != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onComplete(target, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone(), progressModel.getTag());
                }
                break;
            }
            case 3: {
                AbstractProgressListener target = targetRef.get();
                if (target != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onError(target, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone(), progressModel.getTag());
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
