/*
 * Records microphone audio into an MP3 file by pairing an AudioCapture with an MP3Encoder. start
 * lazily creates and starts the capturer, whose callback passes each short[] buffer to whatever
 * encoder is current. It then creates the encoder from the capturer's sample rate and channel
 * count. stop tears both down, so a later start builds them again.
 */
package com.meltavel.audio.internal;

import android.media.AudioFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * @brief 封装的MP3录音实现类.
 */
public class MP3Recorder extends IFileRecorder {
    /**
     * Capturer and encoder are null while stopped; start creates them and stop nulls them again.
     * m_audioParams keeps the device's rate and channel count for the encoder.
     */
    private AudioCapture m_audioCapturer = null;
    private AudioCapture.Params m_audioParams = null;
    private MP3Encoder m_audioEncoder = null;
    private File mRecordFile;
    private Object mIsRecordingMutex = new Object();
    private boolean mIsRecording = false;

    /**
     * Creates the target directory if absent; the file itself is only named here and is written by
     * the encoder once start runs.
     */
    public MP3Recorder(String savePath, String fileName) {
        File savePathDir = new File(savePath);
        if (!savePathDir.exists()) {
            savePathDir.mkdirs();
        }
        mRecordFile = new File(savePath, fileName);
    }

    @Override
    public int getMicLevel() {
        AudioCapture audioCapturer = m_audioCapturer;
        return audioCapturer != null ? audioCapturer.getMicLevel() : 0;
    }

    @Override
    public boolean isRecording() {
        synchronized (mIsRecordingMutex) {
            return mIsRecording;
        }
    }

    /**
     * 开始录音.
     *
     * @param listener 录音监听
     * @return 如果成功，返回0，否则返回错误码
     */
    @Override
    public int start(IAudioFileRecorderListener listener) {

        Log.i("rtmpAV", "Begin startAudioFileRecord.");

        // An existing capturer is reused, so a second start neither reopens the device nor
        // installs the new listener.
        if (null == m_audioCapturer) {
            m_audioCapturer = new AudioCapture();
            m_audioParams = m_audioCapturer.initAudioDevice(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, listener);
            if (null == m_audioParams) {
                m_audioCapturer.stop();
                m_audioCapturer = null;
                Log.e("rtmpAV", "InitAudioDevice failed.");
                return -1;
            }

            m_audioCapturer.setCallback(new AudioCapture.Callback() {
                @Override
                public void audioData(short[] buffer) {
                    // Buffers arriving before the encoder is set, or after stop clears it, are
                    // dropped rather than queued.
                    MP3Encoder audioEncoder = m_audioEncoder;
                    if (null != audioEncoder) {
                        audioEncoder.putAudioData(buffer);
                    }
                }
            });

            m_audioCapturer.start();
        }

        if (null == m_audioEncoder) {
            m_audioEncoder = new MP3Encoder();
            try {
                m_audioEncoder.initAudioEncoder(m_audioParams.sampleRate,
                        m_audioParams.channelCount, mRecordFile, listener);
            } catch (IOException e) {
                e.printStackTrace();
                m_audioEncoder = null;
                // A failed encoder setup also stops the capturer that is already running, so a -1
                // result leaves nothing running.
                m_audioCapturer.stop();
                m_audioCapturer = null;
                Log.e("rtmpAV", "InitAudioEncoder failed.");
                return -1;
            }
            m_audioEncoder.start();
        }

        synchronized (mIsRecordingMutex) {
            mIsRecording = true;
        }

        Log.i("rtmpAV", "StartAudioFileRecord succeed.");
        return 0;
    }

    /**
     * 停止录音.
     *
     * @return 返回0
     */
    @Override
    public int stop() {
        // The encoder is stopped first, so buffers the capturer still delivers meet a null encoder
        // and are dropped. Returns 0 even when nothing was started.
        MP3Encoder audioEncoder = m_audioEncoder;
        if (null != audioEncoder) {
            audioEncoder.stop();
            m_audioEncoder = null;
        }

        AudioCapture audioCapturer = m_audioCapturer;
        if (null != audioCapturer) {
            audioCapturer.stop();
            m_audioCapturer = null;
        }
        synchronized (mIsRecordingMutex) {
            mIsRecording = false;
        }
        Log.i("rtmpAV", "AudioFileRecord stop succeed.");
        return 0;
    }
}
