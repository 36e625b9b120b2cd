/*
 * Receives transfer progress: amount so far, total, done flag, request tag.
 */
package com.fenvilin.letalk.ui.widget.callback;

import com.fenvilin.letalk.http.HttpManager2;

public interface ProgressListener {

    public void onProgress(long progress, long total, boolean done, HttpManager2.RequestTag requestTag);

}
