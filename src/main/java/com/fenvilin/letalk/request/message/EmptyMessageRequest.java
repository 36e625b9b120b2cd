/*
 * Sends ChatProtos' EmptyMessage, a different type from the EmptyMessages one HeartbeatRequest
 * uses, under serviceId 1, cmdId 261.
 */
package com.fenvilin.letalk.request.message;

import com.fenvilin.letalk.protobuf.ChatProtos.EmptyMessage;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 1, cmdId = 261, timeOutSupport = false)
public class EmptyMessageRequest extends ProtoRequest<EmptyMessage> {

    public EmptyMessageRequest() {
        super(new EmptyMessage());
    }
}
