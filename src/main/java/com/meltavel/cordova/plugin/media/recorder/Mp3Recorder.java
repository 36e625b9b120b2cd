/*
 * Captures 44100 Hz mono PCM from the microphone and feeds it to an Mp3EncodeThread that writes
 * the MP3 file. startRecording sets up the AudioRecord, LAME and the encoder, then starts a
 * recording thread that reads blocks, queues them for encoding and computes an RMS volume.
 * stopRecording only clears the flag. The recording thread then releases the AudioRecord, stops
 * the encoder, waits until it has finished and posts the finished message. Volume and finish
 * callbacks go through a handler, while the start and start-failure callbacks run on the caller's
 * thread.
 */
package com.meltavel.cordova.plugin.media.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;

/**
 * The class is support mp3 format audio file record
 */

public class Mp3Recorder {
    /**********************
     * attribute define
     *********************************/
    private static final AudioEncoding audioFormat = AudioEncoding.PCM_16BIT;
    private AudioRecord audioRecord = null;
    private int bufferSize;
    private short[] pcmBuffer;
    private Mp3EncodeThread encodeThread;
    private File outputFile;
    /**
     * Volatile because startRecording and stopRecording set it from the caller's thread while the
     * recording thread's loop reads it.
     */
    private volatile boolean recording = false;
    private RecordCallback callback;
    private long startTime = 0;
    /**
     * Latest RMS level, written by the recording thread and read through getVolume.
     */
    private int volume;
    // volume request interval
    private long volumeInterval = 500;

    // record volume handler
    private Handler volumeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that created the recorder, since the handler was
            // built without one. 123456 is the periodic volume message and 654321 the finished
            // message.
            switch (msg.what){
                case 123456: // volume update
                    Log.i("safafafa", "getVolume:" + getVolume());
                    if (callback != null) {
                        // The elapsed time is measured from startTime, set when capture began.
                        callback.onVolumeUpdate(getVolume(), System.currentTimeMillis() - startTime);
                    }
                    break;
                case 654321: // record finished
                    if (callback != null && outputFile != null) {
                        callback.onRecordFinished(outputFile.getPath());
                    }
                    break;
                default:break;
            }
        }
    };

    /**********************
     * public interface
     *********************************/
    public Mp3Recorder(String path, String name) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only the directory is created here; the encoder thread opens the file itself.
        outputFile = new File(path, name);
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public File getOutputFile() {
       return outputFile == null ? null : outputFile;
    }

    public void startRecording() throws Exception {
        if (recording) {
            return;
        }
        // Set before setup so a second call made during the start returns at once.
        recording = true;
        initRecorder();
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            // Undoes the partial setup by releasing the AudioRecord and stopping the already
            // started encoder thread before rethrowing.
            audioRecord.release();
            audioRecord = null;
            encodeThread.stopEncoding();
            recording = false;
            throw e;
        }
        if (callback != null) {
            callback.onRecordStart();
        }
        // A start that returns without throwing may still leave the recorder idle; the else branch
        // handles that case with the start-failed callback.
        if ((audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
            startTime = System.currentTimeMillis();
            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    while (recording) {
                        // Reads up to bufferSize samples into the shared array, which enqueue
                        // copies before the next read overwrites it.
                        int readSize = audioRecord.read(pcmBuffer, 0, bufferSize);
                        if (readSize > 0) {
                            encodeThread.enqueue(pcmBuffer, readSize);
                            computeVolume(pcmBuffer, readSize);
                        }
                        // At most one volume message is pending at a time, so updates arrive about
                        // every volumeInterval ms however fast the reads return.
                        if (callback != null && !volumeHandler.hasMessages(123456)) {
                            volumeHandler.sendEmptyMessageDelayed(123456, volumeInterval);
                        }
                    }
                    // stopRecorder
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                    // Removes any pending volume message so no update arrives after capture ends.
                    if (volumeHandler.hasMessages(123456)) {
                        volumeHandler.removeMessages(123456);
                    }
                    //stopEncoding
                    encodeThread.stopEncoding();
                    // Waits in 1 ms sleeps until the encoder has flushed and closed the file, so
                    // the finished message is sent only once the file is complete.
                    while (!encodeThread.isFinished()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startTime = 0;
                    // callback record finished
                    volumeHandler.sendEmptyMessage(654321);
                }

                // Root mean square of the samples read; for example, samples 3 and -4 give sqrt(25
                // / 2) ≈ 3.5, stored as 3.
                private void computeVolume(short[] pcmBuffer, int readSize) {
                    double sum = 0;
                    for (int i = 0; i < readSize; i++) {
                        sum += pcmBuffer[i] * pcmBuffer[i];
                    }
                    if (readSize > 0) {
                        volume = (int) Math.sqrt(sum / readSize);
                    }
                }
            }.start();

        } else { // start record failed.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            encodeThread.stopEncoding();
            recording = false;
            if (callback != null) {
                callback.onRecordStartFailed();
            }
        }
    }

    public int getVolume() {
        // Caps the level at 6000, the value at which the dialog shows its top icon.
        if (volume < 6000) {
            return volume;
        } else {
            return 6000;
        }
    }

    /**
     * Returns at once; the teardown and the finished callback follow on the recording thread after
     * its current read.
     */
    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Uses the platform's minimum buffer size for these capture settings, rounded up to a whole
     * multiple of 160 frames; for example, a 3584-byte minimum at 2 bytes per frame is 1792
     * frames, rounded up to 1920 frames or 3840 bytes.
     */
    private void initRecorder() throws IOException {
        // 44100 Hz, mono input
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                audioFormat.getAudioFormat());
        int bytesPerFrame = audioFormat.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;
        if (frameSize % 160 != 0) { // 整数倍
            frameSize = frameSize + (160 - frameSize % 160);
            bufferSize = frameSize * bytesPerFrame;
        }

        // microphone source
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                audioFormat.getAudioFormat(), bufferSize);

        // Holds one sample slot per buffer byte; the reads request bufferSize samples.
        pcmBuffer = new short[bufferSize];
        // MP3 config
        LameUtil.init(44100, 1, 44100, 32,
                7);
        // encoder thread
        encodeThread = new Mp3EncodeThread(outputFile, bufferSize);
        // Must start before getHandler, which needs the handler created in start().
        encodeThread.start();
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        // Every 160 frames, matching the rounding above, the AudioRecord notifies the encoder
        // thread to encode one queued block.
        audioRecord.setPositionNotificationPeriod(160); // frame size
    }
}
