package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Sequence;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 781, timeOutSupport = false)
public class GroupMembersRequest extends ProtoRequest<Sequence> {

    public GroupMembersRequest(long userId, int sessionType, long peerId, int[] msgIds) {
        super(new Sequence());
        message.version = userId;
        message.kind = sessionType;
        message.timestamp = peerId;
        // The msgIds array is stored by reference, not copied, so later edits by the caller show up
        // in this message.
        message.codes = msgIds;
    }
}
