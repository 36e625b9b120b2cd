/*
 * Receives each queued start or stop task on the play worker thread, plus a teardown hook.
 */
package com.meltavel.media.rtmp;

import android.support.annotation.WorkerThread;

public interface IAVPlayControl<T> {
    String AV_PLAY_TAG = "AV_Play_TAG";

    @WorkerThread
    void startPlay(IAVPlayFlow.Task<T> task);

    @WorkerThread
    void stopPlay(IAVPlayFlow.Task<T> task);

    void onDestroy();

}
