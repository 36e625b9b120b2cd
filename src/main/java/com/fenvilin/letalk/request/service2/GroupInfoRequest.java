/*
 * Service 2 command 550 with timeout support; sends a MessageAck with fromUser as ownerId and
 * toUser as targetId.
 */
package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 2,cmdId = 550,timeOutSupport = true)
public class GroupInfoRequest extends ProtoRequest<ChatProto2.MessageAck> {
    public GroupInfoRequest(long fromUser, long toUser) {
        super(new ChatProto2.MessageAck());
        message.ownerId = fromUser;
        message.targetId = toUser;
    }
}
