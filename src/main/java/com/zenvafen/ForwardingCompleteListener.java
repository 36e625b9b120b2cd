/*
 * Passes the engine's result and wave-file callbacks through to a ScoreListener, which may be
 * null.
 */
package com.zenvafen;

import com.lanvatia.listener.RecordListeners;
import com.lanvatia.listener.ScoreListener;

public class ForwardingCompleteListener implements RecordListeners.RecordListener {
    private final ScoreListener listener;

    public ForwardingCompleteListener(ScoreListener listener) {
        this.listener = listener;
    }


    @Override
    public void onResult(String s) {
        // A null listener makes both callbacks do nothing instead of throwing.
        if (this.listener != null) {
            listener.onResult(s);
        }

    }

    @Override
    public void onWaveFileReady(String s) {
        if (this.listener != null) {
            listener.onWaveFileReady(s);
        }
    }
}
