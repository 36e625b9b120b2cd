/*
 * Sends a FileInfo message that the caller builds beforehand, under serviceId 1, cmdId 264 without
 * timeout support.
 */
package com.fenvilin.letalk.request.message;

import android.os.Bundle;

import com.fenvilin.letalk.protobuf.ChatProtos.FileInfo;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 1, cmdId = 264, timeOutSupport = false)
public class RawRequest extends ProtoRequest<FileInfo> {

    public RawRequest(FileInfo msg) {
        super(msg);
    }

    /**
     * Both overrides only call through to ProtoRequest, so encoding and error handling match the
     * base class.
     */
    @Override
    public byte[] encode() {
        return super.encode();
    }

    @Override
    public void onError(int error, int appError, Bundle args) {
        super.onError(error, appError, args);
    }
}
