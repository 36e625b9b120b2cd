package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1036; groupId, memberId, operatorId and operatorName fill fileId, offset,
 * length and fileName in order.
 */
@RequestConfig(serviceId = 4,cmdId = 1036,timeOutSupport = true)
public class GroupInviteRequest extends ProtoRequest<LetalkMessages.FileChunk> {
    public GroupInviteRequest(long groupId, long memberId, long operatorId, String operatorName) {
        super(new LetalkMessages.FileChunk());
        message.fileId = groupId;
        message.offset = memberId;
        message.length = operatorId;
        message.fileName = operatorName;
    }
}
