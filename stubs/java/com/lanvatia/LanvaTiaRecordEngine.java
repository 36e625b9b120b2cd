// Stand-in for the speech-evaluation SDK's recording engine (vendor SDK, not served): holds the listeners, records and scores nothing.
package com.lanvatia;

import com.lanvatia.listener.RecordListeners;

public class LanvaTiaRecordEngine {
    private static LanvaTiaRecordEngine instance;
    private RecordListeners.RecordListener completeListener;
    private RecordListeners.VolumeListener volumeListener;

    public static synchronized LanvaTiaRecordEngine getInstance() {
        if (instance == null) {
            instance = new LanvaTiaRecordEngine();
        }
        return instance;
    }

    public void setCompleteListener(RecordListeners.RecordListener listener) {
        completeListener = listener;
    }

    public void setVolumeListener(RecordListeners.VolumeListener listener) {
        volumeListener = listener;
    }

    public void startRecordAndFile(String sentenceId, String coreType) {
    }

    public void stopRecordAndFile() {
    }

    public void delete() {
        completeListener = null;
        volumeListener = null;
        synchronized (LanvaTiaRecordEngine.class) {
            instance = null;
        }
    }
}
