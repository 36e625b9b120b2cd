/*
 * Wraps a shared audio file recorder in a process-wide singleton that records mp3 files up to a
 * time limit. Recorder status callbacks and a one-second tick both go through a main-looper
 * handler, which forwards statuses to the listener and stops recording once the limit is reached.
 * Callers go prepare, then start, then stop; init resets the state so a new limit can be set.
 * Starting mutes the music stream, and stopping restores the saved volume.
 */
package com.meltavel.media.rtmp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.meltavel.toast.ToastUtils;
import com.meltavel.audio.AudioFileRecorder;
import com.meltavel.audio.internal.IFileRecorder;

public final class RecordAudioFileManager {
    /**
     * 未开始
     */
    private static final int UN_START = 0;
    /**
     * 准备就绪Ready
     */
    private static final int PREPARE = 1;
    /**
     * 录音
     */
    private static final int START = 2;
    /**
     * 停止
     */
    private static final int STOP = 3;

    /**
     * Limit in seconds, compared with mRecordTime on each tick.
     */
    private long mRecordMaxTime = 60;
    private long mRecordTime = 0;
    /**
     * One of the four constants above; prepare accepts UN_START or STOP, and start needs PREPARE.
     */
    private volatile int mStatue = UN_START;
    private String mPath;
    private Handler mHandler;
    private OnRecordListener mOnRecordListener;
    private AudioManager mAudioManager;
    /**
     * Music volume saved before muting; 0 means nothing is saved, so stop leaves the volume alone.
     */
    private int mCurrentVolume;

    private static class Holder {
        private static RecordAudioFileManager sInstance = new RecordAudioFileManager();
    }

    private RecordAudioFileManager() {
        // Maps the four recorder statuses to messages 100 to 103 so they are handled on the main
        // thread.
        AudioFileRecorder.getInstance().setListener(new IFileRecorder.IAudioFileRecorderListener() {
            @Override
            public void doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus audioFileRecorderStatus) {
                if (audioFileRecorderStatus == IFileRecorder.AudioFileRecorderStatus.RecordStartSuccess) {
                    mHandler.sendEmptyMessage(100);
                } else if (audioFileRecorderStatus == IFileRecorder.AudioFileRecorderStatus.RecordStartFail) {
                    mHandler.sendEmptyMessage(101);
                } else if (audioFileRecorderStatus == IFileRecorder.AudioFileRecorderStatus.RecordStopSuccess) {
                    mHandler.sendEmptyMessage(102);
                } else if (audioFileRecorderStatus == IFileRecorder.AudioFileRecorderStatus.RecordingException) {
                    mHandler.sendEmptyMessage(103);
                }
            }
        });
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    if (mOnRecordListener != null && msg.what >= 100 && msg.what <= 103) {
                        // The listener gets 0 for start success, 1 for start failure, 2 for stop
                        // success and 3 for a recording exception, not the state constants.
                        mOnRecordListener.onRecordStatue(msg.what - 100);
                    }
                    if (msg.what == 200) {
                        if (mStatue == START) {
                            // Each tick either stops or reschedules and counts one second. With
                            // the default 60, ticks at 0 to 59 s raise the count to 60, and the
                            // tick at 60 s stops.
                            if (mRecordTime >= mRecordMaxTime) {
                                if (mOnRecordListener != null) {
                                    mOnRecordListener.onRecordMaxTime();
                                }
                                stop();
                            } else {
                                mHandler.sendEmptyMessageDelayed(200, 1000);
                                ++mRecordTime;
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setAudioManager(Context context) {
        if (context != null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static RecordAudioFileManager getInstance() {
        return Holder.sInstance;
    }

    public void init() {
        // stop leaves the state at STOP, so it is set back to UN_START here, the only state in
        // which setMaxRecordTime is accepted.
        stop();
        mStatue = UN_START;
        mRecordTime = 0;
        mRecordMaxTime = 60;
    }

    public boolean isRecording() {
        // clearPath makes this false even while the recorder is running.
        return (mStatue == START || mStatue == PREPARE) && !TextUtils.isEmpty(mPath);
    }

    public void setMaxRecordTime(long max) {
        if (max > 0 && mStatue == UN_START) {
            mRecordMaxTime = max;
            mRecordTime = 0;
        }
    }

    public boolean prepare(String path, String name, OnRecordListener listener) {
        boolean result = false;
        if (mStatue == UN_START || mStatue == STOP) {
            result = true;
            mPath = path + "/" + name;
            AudioFileRecorder.getInstance().prepareRecorder(path, name, IFileRecorder.AudioContainer.mp3);
            mStatue = PREPARE;
            mOnRecordListener = listener;
        }
        return result;
    }

    public String getPath() {
        return mPath;
    }

    public void clearPath() {
        mPath = null;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    public boolean start() {
        boolean result = false;
        if (mAudioManager != null) {
            // Read only when nothing is saved, so a second start after muting does not save 0;
            // volume 7 is saved once and restored by stop.
            if (mCurrentVolume <= 0) {
                mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if (mCurrentVolume > 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }
        if (mStatue == PREPARE) {
            // A return of 0 from the recorder means started; anything else ends in STOP and a
            // false result.
            mStatue = AudioFileRecorder.getInstance().startRecording() == 0 ? START : STOP;
            if (mStatue == START) {
                mRecordTime = 0;
                // The first tick runs at once, with the count at 0.
                mHandler.sendEmptyMessage(200);
            }
            result = mStatue == START;
        }
        return result;
    }

    public void stop() {
        if (mAudioManager != null && mCurrentVolume > 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        }
        // Also releases a recorder that was prepared but never started or failed to start.
        AudioFileRecorder.getInstance().stopRecording();
        if (mStatue == START) {
            mHandler.removeMessages(200);
        }
        // Cleared here, so prepare must supply the listener again for the next recording.
        mOnRecordListener = null;
        mStatue = STOP;
        mCurrentVolume = 0;
    }

    public static String createTempName() {
        // Uses a millisecond timestamp, so two names made in the same millisecond are equal.
        return "record_" + System.currentTimeMillis() + ".mp3";
    }

    /**
     * 检查是否有录音权限
     *
     * @return 是否有录音权限
     */
    public static boolean checkRecordPermission(Context context) {
        // Only reports the result and shows a toast; the request itself is made by
        // requestRecordPermission.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show("录音权限被关闭，正在申请录音权限，请重试");
            return false;
        } else {
            return true;
        }
    }

    public static void requestRecordPermission(Activity permissionRequestActivity) {
        // The grant arrives in the activity's onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(permissionRequestActivity, new String[]{Manifest.permission.
                RECORD_AUDIO}, 100);
    }

    public interface OnRecordListener {
        void onRecordMaxTime();

        void onRecordStatue(int statue);
    }
}
