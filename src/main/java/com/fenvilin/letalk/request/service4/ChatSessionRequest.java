package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1044; name fills contactRemark, welcomeId fills toId and path fills phone.
 */
@RequestConfig(serviceId = 4,cmdId = 1044,timeOutSupport = true)
public class ChatSessionRequest extends ProtoRequest<LetalkMessages.ContactInfo> {
    public ChatSessionRequest(long uid, String name, long welcomeId, String path) {
        super(new LetalkMessages.ContactInfo());
        message.fromId = uid;
        message.contactRemark = name;
        message.toId = welcomeId;
        message.phone = path;
    }
}
