/*
 * Callbacks a recorder uses to report its start, the volume level with elapsed time, the finished
 * file path and a failed start.
 */
package com.meltavel.cordova.plugin.media.recorder;

/**
 * The interface define record callback
 */

public interface RecordCallback {
    void onRecordStart();
    void onVolumeUpdate(int value, long during);
    void onRecordFinished(String path);
    void onRecordStartFailed();
}
