/*
 * Builds a ReadAck body from an int key and two ids.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1033; requestKey fills readState and targetId fills messageId of
 * a ReadAck.
 */
@RequestConfig(serviceId = 4,cmdId = 1033,timeOutSupport = true)
public class PollRequest extends ProtoRequest<LetalkMessages.ReadAck> {
    public PollRequest(int requestKey, long userId, long targetId) {
        super(new LetalkMessages.ReadAck());
        message.readState = requestKey;
        // userId is the only argument stored in a field of the same name.
        message.userId = userId;
        message.messageId = targetId;
    }
}
