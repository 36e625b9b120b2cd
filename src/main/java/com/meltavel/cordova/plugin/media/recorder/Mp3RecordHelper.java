/*
 * Runs one MP3 recording session for an activity. It checks the microphone permission, shows the
 * record dialog, starts a recorder writing to a timestamped file in external storage, and counts
 * seconds with a timer that stops recording after 60. Stopping is asynchronous, so the end button
 * or the timeout only sets completeContext. The recorder later calls onRecordFinished once the
 * file is written, and only then is completion reported with the path and the elapsed seconds. A
 * cancel is not reported, while a recording under 2 seconds or a failed start is reported through
 * onRecordFailed.
 */
package com.meltavel.cordova.plugin.media.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.meltavel.cordova.R;
import com.meltavel.cordova.plugin.media.RecordDialog;
import com.meltavel.log.watcher.Debugger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is audio record helper
 */

public class Mp3RecordHelper implements RecordCallback, RecordDialog.DialogClickListener {
    /******************************
     * public interface
     **********************************/
    public interface RecordResultListener {
        /**
         * Receives a tip message: empty when the start fails, and a string resource when the
         * recording is too short.
         */
        void onRecordFailed(String tips);
        /**
         * The duration is the number of one-second timer ticks counted.
         */
        void onRecordComplete(Context context, String path, int duration);
    }
    /******************************
     * attribute define
     **********************************/
    private RecordDialog dialog;
    private Mp3Recorder recorder;
    private Timer timer;
    /**
     * Static, so the count is shared by every helper instance; reset() zeroes it and each timer
     * tick adds one.
     */
    private static int elapsedSeconds = -1;
    private RecordResultListener resultListener;
    // Set when a stopped recording is to be reported complete, once the encoder has written it.
    private Context completeContext;

    public Mp3RecordHelper() {
        reset();
    }

    public void startRecord(final Activity activity, RecordResultListener listener) {
        Debugger.d("Mp3RecordHelper", "startRecord");
        // Returns without any callback when the activity is missing or finishing, or when the
        // RECORD_AUDIO permission is not granted.
        if (null == activity
                || activity.isFinishing()
                || PackageManager.PERMISSION_GRANTED
                != ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            return;
        }

        this.resultListener = listener;
        // Stops any previous recording and dismisses its dialog before the new session starts.
        reset();
        dialog = new RecordDialog(activity);
        dialog.setClickListener(this);
        // reset() has just left recorder null, so each session creates a new recorder with a file
        // name built from the current time.
        if (null == recorder) {
            recorder = new Mp3Recorder(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    System.currentTimeMillis() + "_feedback.mp3");
            recorder.setCallback(this);
        }
        dialog.show();
        // The timer starts before recording, so a recorder exception must cancel it, as the catch
        // block does.
        startTimer(activity);
        try {
            recorder.startRecording();
        } catch (Exception e) {
            timer.cancel();
            reset();
            if (null != this.resultListener) {
                this.resultListener.onRecordFailed("");
            }
            Debugger.d("Mp3RecordHelper", "Exception e:" + e.getMessage());
        }
    }

    /**
     * Zeroes the elapsed count. The dialog is dropped only if it is still showing.
     */
    private void reset() {
        if (null != recorder) {
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }
            recorder = null;
        }

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        elapsedSeconds = 0;
    }

    /**
     * Only requests the stop; the recorder thread finishes writing later and then triggers
     * onRecordFinished. recorder is kept so its output file can still be checked.
     */
    public void stopRecord(){
        Debugger.d("Mp3RecordHelper", "stopRecord");
        if (null != recorder){
            recorder.stopRecording();
        }

        if (null != timer){
            timer.cancel();
        }

        if (null != dialog && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    private void startTimer(final Activity activity) {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        timer = new java.util.Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // recording is limited to 60 seconds
                if (elapsedSeconds >= 60) {
                    // On the tick after the count reaches 60, stop is posted to the UI thread, since
                    // the timer runs on its own thread; the result follows in onRecordFinished.
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord();
                            File file = recorder.getOutputFile();
                            if (null == file || !file.exists()) {
                                Debugger.d("Mp3RecordHelper",
                                        "60 s is end,but file is nll or unexists");
                            } else {
                                // Marks the session for completion once the recorder reports the
                                // file finished.
                                completeContext = activity;
                            }
                        }
                    });
                } else {
                    elapsedSeconds++;
                    Debugger.d("Mp3RecordHelper", "sCurrentTimeMill:" + elapsedSeconds);
                }
            }
        };
        // Runs first at once, then every second. The tick at 0 s sets the count to 1, so the count
        // reaches 60 at 59 s and the stop is posted on the tick at 60 s.
        timer.schedule(task, 0, 1000);
    }

    /******************************
     * RecordCallback interface impl
     **********************************/
    @Override
    public void onRecordStart() {
        Debugger.d("Mp3RecordHelper", "onStartRecorder");
    }

    @Override
    public void onVolumeUpdate(int volume, long during) {
        // dialog is null after a stop, so late volume updates are ignored.
        if (null != dialog) {
           dialog.updateVolumeIcon(volume);
        }
    }

    @Override
    public void onRecordFinished(String outputPath) {
        Debugger.d("Mp3RecordHelper", "onStopRecorder");
        // Reported only when a stop marked the session complete; a cancel or a too-short recording
        // leaves completeContext null, and nothing is sent.
        if (null != completeContext && null != resultListener) {
            resultListener.onRecordComplete(completeContext, outputPath, elapsedSeconds);
        }
        // Cleared so a later finish cannot report the same session twice.
        completeContext = null;
    }

    @Override
    public void onRecordStartFailed() {
        Debugger.d("Mp3RecordHelper", "onRecordStartFail");
        stopRecord();
        if (null != resultListener) {
            resultListener.onRecordFailed("");
        }
    }

    /******************************
     * RecordDialog.DialogClickListener interface impl
     **********************************/
    @Override
    public void onDialogButtonClick(Context context, RecordDialog.DialogButton position) {
        Debugger.d("Mp3RecordHelper", "onClickPosition position:" + position);
        stopRecord();
        // Uses the recorder that stopRecord keeps. If no file exists, nothing is reported.
        File file = recorder.getOutputFile();
        if (null == file || !file.exists()) {
            return;
        }
        if (position == RecordDialog.DialogButton.CLICK_LEFT_BTN) {
            // Cancel deletes the file and leaves completeContext unset, so the later finish
            // reports nothing.
            file.delete();
        } else {
            // Fewer than 2 ticks counts as too short; for example, ending after one tick deletes
            // the file and reports the error tip.
            if (elapsedSeconds < 2) {
                file.delete();
                if (null != resultListener) {
                    resultListener.onRecordFailed(context.getString(R.string.audio_record_error_point));
                }
            } else {
                completeContext = context;
            }
        }
    }
}
