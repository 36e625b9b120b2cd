/*
 * Two argument-free callbacks, one called on success and one on failure.
 */
package com.meltavel.log.listener;

public interface IUploadResultListener {
    public void onUpLoadSuccess();

    public void onUploadFail();
}
