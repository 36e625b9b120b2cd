/*
 * Opens an audio record stream to a push URL through AudioHelper on its own worker thread, retries
 * the open, sends onHeart every 200 ms while it lasts, and closes it at the end. startRecord and
 * stopRecord create or retire that worker under mLock. The state they share with it sits in
 * volatile fields. The worker treats cleared URLs, or mRecordThread no longer pointing at itself,
 * as the stop signal, so a later startRecord gets a fresh thread while an old worker winds down.
 * Subclasses receive onRecordSuccess, onRecordFailed, onHeart and onRecordStop on the worker
 * thread.
 */
package com.meltavel.media.rtmp.business.audio;

import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meltavel.audio.AudioHelper;
import com.meltavel.util.Logger;

//自己控制录制断网重连
public abstract class AudioRecordControlImpl {
    /**
     * -1 means no stream and a positive value is an open stream id; the worker sets it, and either
     * side resets it.
     */
    private volatile int mRecordStream = -1;
    /**
     * Used twice: as a 10000 ms cap on opening time, and as the heartbeat log interval (every 50th
     * beat of 200 ms).
     */
    private static final int MAX_OPEN_RECORD = 10000;
    /**
     * retryCount runs 0 to 3, so the open is tried at most four times.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_TIME = 1500;
    /**
     * Heartbeat period in ms, and the step added to heartTime on each beat.
     */
    private static final int RETRY_HEART_TIME = 200;
    /**
     * Identifies the current worker; isStopRecord compares it with Thread.currentThread().
     */
    private volatile Thread mRecordThread;
    private volatile String mPushUrl;
    private volatile String mPullUrl;
    private final Object mLock = new Object();

    public boolean isRecord() {
        return mRecordStream > 0;
    }

    public boolean isRecording() {
        // True while a push URL is set but no stream has opened yet.
        return !isRecord() && mPushUrl != null;
    }

    @CallSuper
    public void startRecord(String pushUrl, String pullUrl) {
        // Subclasses overriding this must call super, or no worker is started.
        initThread(pushUrl, pullUrl);
    }

    public final void stopRecord() {
        Logger.info("stopRecord");
        unInitThread();
    }

    private void initThread(String pushUrl, String pullUrl) {
        Logger.info("initThread");
        // Checked twice around mLock; while a worker exists, a further startRecord is ignored,
        // URLs included.
        if (mRecordThread == null) {
            synchronized (mLock) {
                if (mRecordThread == null) {
                    mRecordThread = new Thread(new RecordRunnable());
                    // URLs and mRecordThread are set before start(), so the worker's first
                    // isStopRecord sees them.
                    mPushUrl = pushUrl;
                    mPullUrl = pullUrl;
                    mRecordThread.start();
                    Logger.info("开始录制 pushUrl = " + mPushUrl);
                    Logger.info("开始录制 pullUrl = " + mPullUrl);
                }
            }
        }
    }

    private void unInitThread() {
        Logger.info("unInitThread");
        if (mRecordThread != null) {
            synchronized (mLock) {
                if (mRecordThread != null) {
                    // Clearing the URLs and nulling mRecordThread both make isStopRecord true.
                    // interrupt wakes the worker's sleeps with InterruptedException, which run
                    // catches.
                    mPushUrl = null;
                    mPullUrl = null;
                    mRecordThread.interrupt();
                    // If the worker reaches its own stopRecord after this, it finds -1 and skips
                    // onRecordStop.
                    if (mRecordStream > 0) {
                        AudioHelper.getInstance().stopAudioRecord();
                        mRecordStream = -1;
                    }
                    // Nulled, so the next startRecord builds a new worker.
                    mRecordThread = null;
                    Logger.info("停止录制 pushUrl = null  pullUrl = null");
                }
            }
        }
    }

    @WorkerThread
    protected abstract void onHeart(long time, String pullUrl);

    @WorkerThread
    protected abstract void onRecordStop();

    @WorkerThread
    protected abstract void onRecordSuccess(String pullUrl);

    @WorkerThread
    protected abstract void onRecordFailed();

    private class RecordRunnable implements Runnable {

        /**
         * Heartbeat time in ms, growing by 200 per beat and passed to onHeart.
         */
        private long heartTime = 0;

        @Override
        public void run() {
            try {
                // A worker stopped before it begins returns without opening or closing anything.
                if (isStopRecord()) {
                    return;
                }
                startRecord();
                onRecordHeart();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("异常  e = " + e.toString());
            }
            // Runs after a normal end, a failure or an exception (an interrupt included), so the
            // worker closes its own stream.
            stopRecord();
        }

        private void startRecord() throws InterruptedException {
            final long startTime = SystemClock.elapsedRealtime();
            if (!isStopRecord()) {
                int retryCount = 0;
                // Example: each failed attempt sleeps 1500 ms, so four attempts spend about 4.5 s
                // sleeping and the count usually ends the loop; slow open calls can hit the 10 s
                // cap first.
                while (!isRecordSuccess() && retryCount <= MAX_RETRY_COUNT && !isStopRecord()
                        && (SystemClock.elapsedRealtime() - startTime) < MAX_OPEN_RECORD) {
                    // The id is stored straight away, so isRecord and isRecordSuccess see it at
                    // once.
                    mRecordStream = AudioHelper.getInstance().startAudioRecord(mPushUrl);
                    Logger.info("录制结果 streamId = " + mRecordStream);
                    Logger.info("重试次数 retryCount = " + retryCount);
                    ++retryCount;
                    // No sleep after a success, a stop, or once the time cap has passed.
                    if (!isRecordSuccess() && !isStopRecord()
                            && (SystemClock.elapsedRealtime() - startTime) < MAX_OPEN_RECORD) {
                        Thread.sleep(RETRY_DELAY_TIME);
                    }
                }
                Logger.info("录制开启花费总时间 " + (SystemClock.elapsedRealtime() - startTime));
                // A stop takes precedence over a success, so onRecordSuccess is not sent for a
                // stopped recording.
                if (isRecordSuccess() || isStopRecord()) {
                    if (isStopRecord()) {
                        Logger.info("录制被上层停止");
                    } else {
                        // Captured before the 1.3 s wait, so the callback gets the URL this worker
                        // started with.
                        String pullUrl = mPullUrl;
                        Logger.info("录制成功,等待800毫秒");
                        Thread.sleep(800);
                        Logger.info("录制成功,开始发布给其他人");
                        Thread.sleep(500);
                        onRecordSuccess(pullUrl);
                    }
                } else {
                    Logger.info("录制失败");
                    onRecordFailed();
                }
            }
        }

        private void stopRecord() {
            synchronized (mLock) {
                // A worker that has been replaced leaves the stream alone, since mRecordStream now
                // belongs to the newer worker; a null mRecordThread still lets it proceed.
                if (mRecordThread != null && mRecordThread != Thread.currentThread()) {
                    return;
                }
                if (mRecordStream >= 0) {
                    Logger.info("停止录制 streamId = " + mRecordStream);
                    onRecordStop();
                    AudioHelper.getInstance().stopAudioRecord();
                    mRecordStream = -1;
                } else {
                    Logger.info("停止录制 录制没有成功");
                }
            }
        }

        private void onRecordHeart() throws InterruptedException {
            //来心跳
            while (!isStopRecord() && isRecordSuccess()) {
                // Logs only when heartTime is a multiple of 10000, for example at 0, 10000 and
                // 20000 ms.
                if (heartTime % MAX_OPEN_RECORD == 0) {
                    Logger.info("录制成功 心跳 " + heartTime);
                }
                final String pullUrl = mPullUrl;
                onHeart(heartTime, pullUrl);
                heartTime += RETRY_HEART_TIME;
                // Skips the last sleep once a stop is seen, so the loop ends without a 200 ms
                // delay.
                if (!isStopRecord()) {
                    Thread.sleep(RETRY_HEART_TIME);
                }
            }
        }

        /**
         * Either URL being empty, or this worker no longer being the current one, means stop.
         */
        private boolean isStopRecord() {
            // Also true after unInitThread nulls mRecordThread, or once a newer worker has
            // replaced this one.
            return TextUtils.isEmpty(mPushUrl) || TextUtils.isEmpty(mPullUrl)
                    || mRecordThread != Thread.currentThread();
        }

        private boolean isRecordSuccess() {
            return mRecordStream > 0;
        }
    }
}
