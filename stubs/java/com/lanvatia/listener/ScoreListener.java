// Stand-in for the speech-evaluation SDK's score listener (vendor SDK, not served).
package com.lanvatia.listener;

public interface ScoreListener {
    void onVolume(double volume);

    void onResult(String resultJson);

    void onWaveFileReady(String path);
}
