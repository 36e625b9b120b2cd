/*
 * Builds a ContactInfo body from two ids and two strings.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1044; name fills contactRemark, groupId fills toId and sharerId fills phone.
 */
@RequestConfig(serviceId = 4,cmdId = 1044,timeOutSupport = true)
public class ChatSessionRequest extends ProtoRequest<LetalkMessages.ContactInfo> {
    public ChatSessionRequest(long userId, String name, long groupId, String sharerId) {
        super(new LetalkMessages.ContactInfo());
        // userId becomes fromId; sharerId is a String, so it goes into phone as text.
        message.fromId = userId;
        message.contactRemark = name;
        message.toId = groupId;
        message.phone = sharerId;
    }
}
