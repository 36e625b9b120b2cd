/*
 * Builds a MessageStatus body whose code field carries updateTime; its errors go to ProtoRequest's
 * handler, which does nothing.
 */
package com.fenvilin.letalk.request.service2;

import android.os.Bundle;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 520 without timeout support; the id becomes the MessageStatus ownerId.
 */
@RequestConfig(serviceId = 2,cmdId = 520,timeOutSupport = false)
public class ReadReceiptRequest extends ProtoRequest<ChatProto2.MessageStatus> {
    public ReadReceiptRequest(long id, int updateTime) {
        super(new ChatProto2.MessageStatus());
        message.code = updateTime;
        message.ownerId = id;
    }

    /**
     * Acts the same as not overriding: all arguments pass to ProtoRequest.onError, which ignores
     * them. The second argument is named serviceId here but requestId in ProtoRequest.
     */
    @Override
    public void onError(int errorCode, int serviceId, Bundle parameter) {
        super.onError(errorCode, serviceId, parameter);
    }
}
