package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 518, no timeout support; toUser becomes ownerId and state becomes the ReadState
 * type.
 */
@RequestConfig(serviceId = 2,cmdId = 518,timeOutSupport = false)
public class MarkReadRequest extends ProtoRequest<ChatProto2.ReadState> {
    public MarkReadRequest(long toUser, long timeStamp, int state) {
        super(new ChatProto2.ReadState());
        message.ownerId = toUser;
        message.targetId = timeStamp;
        message.type = state;
    }
}
