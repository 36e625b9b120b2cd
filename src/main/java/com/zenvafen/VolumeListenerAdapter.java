/*
 * Forwards the engine's volume readings to a ScoreListener.
 */
package com.zenvafen;

import com.lanvatia.listener.RecordListeners;
import com.lanvatia.listener.ScoreListener;

public class VolumeListenerAdapter implements RecordListeners.VolumeListener {

    private final ScoreListener listener;

    public VolumeListenerAdapter(ScoreListener listener) {
        this.listener = listener;
    }


    @Override
    public void onVolume(double v) {
        // With a null listener, volume readings are dropped rather than throwing a
        // NullPointerException.
        if (this.listener != null) {
            listener.onVolume(v);
        }
    }
}
