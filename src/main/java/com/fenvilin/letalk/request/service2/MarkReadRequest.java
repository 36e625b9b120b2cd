package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 518, no timeout support; userId becomes ownerId and sessionType becomes the
 * ReadState type.
 */
@RequestConfig(serviceId = 2,cmdId = 518,timeOutSupport = false)
public class MarkReadRequest extends ProtoRequest<ChatProto2.ReadState> {
    public MarkReadRequest(long userId, long peerId, int sessionType) {
        super(new ChatProto2.ReadState());
        message.ownerId = userId;
        message.targetId = peerId;
        message.type = sessionType;
    }
}
