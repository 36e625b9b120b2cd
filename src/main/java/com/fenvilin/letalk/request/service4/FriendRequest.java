package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1077; sends a Ping with groupId in its id and userId in its time field.
 */
@RequestConfig(serviceId = 4,cmdId = 1077,timeOutSupport = true)
public class FriendRequest extends ProtoRequest<LetalkMessages.Ping> {
    public FriendRequest(long groupId, long userId) {
        super(new LetalkMessages.Ping());
        message.id = groupId;
        message.time = userId;
    }
}
