/*
 * Holds one snapshot of a transfer's progress: bytes so far, total length, whether it finished,
 * and the request tag it belongs to. It implements Serializable, so Java serialization also writes
 * the tag, and that succeeds only if HttpManager2.RequestTag is serializable as well.
 */
package com.fenvilin.letalk.ui.widget.progress;

import com.fenvilin.letalk.http.HttpManager2;

import java.io.Serializable;

public class ProgressModel implements Serializable {

    private long currentBytes;
    private long contentLength;
    private boolean done;
    private HttpManager2.RequestTag mTag;

    public ProgressModel(long currentBytes, long contentLength, boolean done,  HttpManager2.RequestTag tag) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
        this.mTag = tag;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public HttpManager2.RequestTag getTag() {
        return mTag;
    }

    public void setTag( HttpManager2.RequestTag tag) {
        this.mTag = tag;
    }

    @Override
    public String toString() {
        // Leaves out the tag, so two snapshots from different requests can print the same.
        return "ProgressModel{" +
                "currentBytes=" + currentBytes +
                ", contentLength=" + contentLength +
                ", done=" + done +
                '}';
    }
}
