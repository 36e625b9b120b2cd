package com.meltavel.base.lekesocket;

/**
 * Connection events of the socket, delivered on the main thread.
 */
public interface OnSocketConnectListener {

    void onConnected(boolean isSuccessful);

    void onReConnected(boolean isSuccessful);

    void onConnectClosed();

    void onConnectedInterrupt();

    void onConnectException(Throwable cause);
}
