/*
 * Base for play controllers that turns start and stop requests for items of type T into tasks on a
 * bounded queue, which a play-flow worker drains. Duplicate requests are filtered against tasks
 * already queued, using the subclass's isContain, and the first accepted start launches the
 * worker. onDestroy asks the flow to stop, if a start was accepted.
 */
package com.meltavel.media.rtmp;

import android.os.Handler;
import android.support.annotation.CallSuper;

import com.meltavel.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class AbstractAVPlayControl<T> implements Handler.Callback, IAVPlayControl<T> {

    protected Handler mHandler;
    private volatile boolean isStart;
    /**
     * Holds at most 24 pending tasks; once it is full, offer fails instead of blocking.
     */
    private ArrayBlockingQueue<IAVPlayFlow.Task<T>> mQueue = new ArrayBlockingQueue<>(24);
    /**
     * Declared after mQueue so the flow receives the queue already built rather than null.
     */
    private IAVPlayFlow mIVideoPlayFlow = new AVPlayFlowImpl<>(mQueue, this);

    protected void startTask(T t) {
        if (t != null) {
            boolean isExist = false;
            if (mQueue.size() > 0) {
                // The queue iterator tolerates the worker taking tasks at the same time, so this
                // check can miss a task removed meanwhile.
                Iterator<IAVPlayFlow.Task<T>> iterator = mQueue.iterator();
                while (iterator.hasNext()) {
                    IAVPlayFlow.Task<T> queued = iterator.next();
                    if ((queued.isStart() && isContain(true, t, queued.getT()))) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                Logger.info(AV_PLAY_TAG, "存在相同的task " + t.toString());
            } else {
                IAVPlayFlow.Task<T> task = new IAVPlayFlow.Task<T>(t);
                task.setStart(true);
                if (!mQueue.offer(task)) {
                    Logger.info(AV_PLAY_TAG, "queue full, start task dropped " + t.toString());
                    return;
                }
                Logger.info(AV_PLAY_TAG, "开始播放 " + t.toString());
                // The worker is launched only while isStart is false, which is its initial value
                // and the value onDestroy restores.
                if (!isStart) {
                    isStart = true;
                    mIVideoPlayFlow.startPlay();
                }
            }
        }
    }

    protected void stopTask(T t) {
        if (t != null) {
            boolean isExist = false;
            if (mQueue.size() > 0) {
                Iterator<IAVPlayFlow.Task<T>> iterator = mQueue.iterator();
                while (iterator.hasNext()) {
                    IAVPlayFlow.Task<T> queued = iterator.next();
                    if ((!queued.isStart() && isContain(false, t, queued.getT()))) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                Logger.info(AV_PLAY_TAG, "存在相同的task " + t.toString());
            } else {
                IAVPlayFlow.Task<T> task = new IAVPlayFlow.Task<T>(t);
                // Queued without launching the worker, so a stop task runs only once a start has
                // launched it.
                task.setStart(false);
                if (!mQueue.offer(task)) {
                    Logger.info(AV_PLAY_TAG, "queue full, stop task dropped " + t.toString());
                    return;
                }
                Logger.info(AV_PLAY_TAG, "停止播放 " + t.toString());
            }
        }
    }

    protected void stopAllTask() {
        Logger.info(AV_PLAY_TAG, "停止播放全部 " + mQueue.size());
        Iterator<IAVPlayFlow.Task<T>> iterator = mQueue.iterator();
        while (iterator.hasNext()) {
            IAVPlayFlow.Task<T> queued = iterator.next();
            // Only pending start tasks are removed; stop and finish tasks stay and still run.
            if (queued.isStart()) {
                iterator.remove();
            }
        }
    }

    /**
     * Decides whether a queued item matches the requested one; isStartTask tells which kind of
     * task is being compared.
     */
    protected abstract boolean isContain(boolean isStartTask, T startT, T dstT);

    @CallSuper
    @Override
    public void onDestroy() {
        Logger.info(AV_PLAY_TAG, "onDestroy");
        if (isStart) {
            mIVideoPlayFlow.stopPlay();
            isStart = false;
        }
    }

}
