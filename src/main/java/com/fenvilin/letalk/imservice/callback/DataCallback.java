/*
 * Single-method callback that hands raw bytes to its receiver.
 */
package com.fenvilin.letalk.imservice.callback;

public interface DataCallback<T> {

    void onData(byte[] data);

}
