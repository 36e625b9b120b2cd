package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 547; all five arguments go into a ContactEntry, with timeout support and the
 * default timeout.
 */
@RequestConfig(serviceId = 2,cmdId = 547,timeOutSupport = true)
public class ChatMessageRequest extends ProtoRequest<ChatProto2.ContactEntry> {
    public ChatMessageRequest(long uid, long version, String name, String alias, int level) {
        super(new ChatProto2.ContactEntry());
        message.ownerId = uid;
        message.targetId = version;
        message.name = name;
        message.text = alias;
        message.type = level;
    }
}
