package com.meltavel.cordova.plugin.media.recorder;

import android.media.AudioFormat;

/**
 * Sample format of the recording: the AudioRecord encoding and the bytes one mono frame takes.
 */
public enum AudioEncoding {
    PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT, 2);

    private final int audioFormat;
    private final int bytesPerFrame;

    AudioEncoding(int audioFormat, int bytesPerFrame) {
        this.audioFormat = audioFormat;
        this.bytesPerFrame = bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }
}
