/*
 * Concrete socket that hands every BaseSocket callback to the one OnSocketChangedListener given at
 * construction. Each forward is skipped when the listener is null, and the retry delay then falls
 * back to zero, which turns off the delayed reconnect and interrupt callbacks.
 */
package com.meltavel.base.socket;

import android.support.annotation.NonNull;

public class Socket extends BaseSocket {

    private OnSocketChangedListener mOnSocketChangedListener;

    public Socket(@NonNull OnSocketChangedListener listener,
                  int connectTimeoutMillis,
                  long readerIdleTime,
                  long writerIdleTime,
                  long allIdleTime, @NonNull DecoderFactory factory) {
        // The bootstrap is configured in super before the listener is stored; no callback can run
        // until connect() is called.
        super(connectTimeoutMillis, readerIdleTime, writerIdleTime, allIdleTime, factory);
        this.mOnSocketChangedListener = listener;
    }

    @Override
    protected void onConnected(boolean isSuccessful) {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.onConnected(isSuccessful);
    }

    @Override
    protected void onReConnected(boolean isSuccessful) {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.onReConnected(isSuccessful);
    }

    @Override
    protected void onConnectClosed() {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.onConnectClosed();
    }

    @Override
    protected void onConnectedInterrupt() {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.onConnectedInterrupt();
    }

    @Override
    protected void onConnectException(Throwable cause) {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.onConnectException(cause);
    }

    @Override
    protected void handleWriteAndReadIdea(int idea) {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.handleWriteAndReadIdea(idea);
    }

    @Override
    protected void handleReceiveMsg(@NonNull String msg) {
        if(mOnSocketChangedListener != null)
            mOnSocketChangedListener.handleReceiveMsg(msg);
    }

    @Override
    protected int getRetryDelayTime() {
        // Read each time a delayed callback is scheduled, so the listener can change the delay
        // between drops.
        return mOnSocketChangedListener != null ? mOnSocketChangedListener.getRetryDelayTime() : 0;
    }
}
