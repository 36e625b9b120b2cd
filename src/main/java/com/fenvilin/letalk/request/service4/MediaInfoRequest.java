package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1099; groupId fills fromId and schoolId is stored in the UserProfile nickname.
 */
@RequestConfig(serviceId = 4,cmdId = 1099,timeOutSupport = true)
public class MediaInfoRequest extends ProtoRequest<LetalkMessages.UserProfile> {
    public MediaInfoRequest(long groupId, long newOwnerId, String schoolId) {
        super(new LetalkMessages.UserProfile());
        message.fromId = groupId;
        message.toId = newOwnerId;
        message.nickname = schoolId;
    }
}
