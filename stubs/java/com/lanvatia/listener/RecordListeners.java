// Stand-in for the speech-evaluation SDK's recorder listeners (vendor SDK, not served).
package com.lanvatia.listener;

public class RecordListeners {
    public interface RecordListener {
        void onResult(String result);

        void onWaveFileReady(String path);
    }

    public interface VolumeListener {
        void onVolume(double volume);
    }
}
