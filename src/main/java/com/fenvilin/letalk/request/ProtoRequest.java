/*
 * Request whose body is a protobuf nano message: subclasses fill the fields of message in their
 * constructors, and encode serializes it. parseResponse returns 0 and onError does nothing here.
 */
package com.fenvilin.letalk.request;

import android.os.Bundle;
import android.os.Handler;

import com.google.protobuf.nano.MessageNano;

public class ProtoRequest<T extends MessageNano> extends BaseRequest {
    protected T message;

    public ProtoRequest(T message) {
        this.message = message;
    }

    @Override
    public byte[] encode() {
        return MessageNano.toByteArray(message);
    }

    @Override
    public int parseResponse(byte[] responseData, Bundle bundle, Handler handler) {
        return 0;
    }

    @Override
    public void onError(int error, int requestId, Bundle bundle) {

    }
}
