/*
 * Runs queued play tasks one at a time on a single worker thread, handing each start or stop task
 * to the control object and pausing one second between them. startPlay launches the worker if none
 * is running, and stopPlay puts a finish marker behind the pending work, so earlier tasks still
 * run before the worker exits. The lock guards creating and clearing the thread reference, which
 * both callers and the worker touch.
 */
package com.meltavel.media.rtmp;

import com.meltavel.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;

public class AVPlayFlowImpl<T> implements IAVPlayFlow, Runnable {

    private final Object mLock = new Object();
    /**
     * Null means no worker is running; it is set under mLock and is volatile so the unlocked first
     * check sees the latest value.
     */
    private volatile Thread mPlayThread;
    private IAVPlayControl<T> mIAVPlayControl;

    /**
     * Loop guard for run; reset to false before each new worker starts.
     */
    private volatile boolean isFinish;
    private ArrayBlockingQueue<Task<T>> mQueue;

    public AVPlayFlowImpl(ArrayBlockingQueue<Task<T>> queue, IAVPlayControl<T> iSurfaceControl) {
        this.mQueue = queue;
        this.mIAVPlayControl = iSurfaceControl;
    }

    private void initThread() {
        // Double-checked: the outer test skips locking once a worker exists, and the inner one
        // stops two callers from starting two threads.
        if (mPlayThread == null) {
            synchronized (mLock) {
                if (mPlayThread == null) {
                    Logger.info(IAVPlayControl.AV_PLAY_TAG, "启动线程");
                    isFinish = false;
                    mPlayThread = new Thread(this);
                    mPlayThread.start();
                }
            }
        }
    }

    private void unInitThread() {
        if (mPlayThread != null) {
            synchronized (mLock) {
                Logger.info(IAVPlayControl.AV_PLAY_TAG, "停止线程");
                isFinish = true;
                mPlayThread = null;
            }
        }
    }

    @Override
    public void startPlay() {
        initThread();
    }

    @Override
    public void stopPlay() {
        if (mPlayThread != null) {
            Task<T> task = new Task<>(null);
            task.setFinish(true);
            if (!mQueue.offer(task)) {
                Logger.info(IAVPlayControl.AV_PLAY_TAG, "queue full, finish task dropped");
                return;
            }
            Logger.info(IAVPlayControl.AV_PLAY_TAG, "停止播放");
        }
    }

    @Override
    public void run() {
        while (!isFinish) {
            try {
                Logger.info(IAVPlayControl.AV_PLAY_TAG, "任务数量 " + mQueue.size());
                // Blocks until a task arrives; when the control is null, the task is taken and
                // dropped.
                Task<T> task = mQueue.take();
                if (mIAVPlayControl != null) {
                    if (!task.isFinish()) {
                        Logger.info(IAVPlayControl.AV_PLAY_TAG, "执行任务 " + task.getT().toString());
                        if (task.isStart()) {
                            mIAVPlayControl.startPlay(task);
                        } else {
                            mIAVPlayControl.stopPlay(task);
                        }
                        // Keeps consecutive tasks on this worker at least one second apart.
                        Thread.sleep(1000);
                    } else {
                        Logger.info(IAVPlayControl.AV_PLAY_TAG, "结束线程");
                        synchronized (mLock) {
                            unInitThread();
                            // A start queued behind the finish task found this worker still
                            // running and launched none, so a new worker takes what is left.
                            if (!mQueue.isEmpty()) {
                                initThread();
                            }
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
