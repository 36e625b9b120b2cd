package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1025; an Ack carrying only seq, taken from groupId.
 */
@RequestConfig(serviceId = 4,cmdId = 1025,timeOutSupport = true)
public class RoomStatusRequest extends ProtoRequest<LetalkMessages.Ack> {
    public RoomStatusRequest(long groupId) {
        super(new LetalkMessages.Ack());
        message.seq = groupId;
    }
}
