/*
 * Builds a MessageBundle body from a timestamp, a title, a long type and item references.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1105; type fills count and the ItemRef array fills items.
 */
@RequestConfig(serviceId = 4,cmdId = 1105,timeOutSupport = true)
public class GroupCreateRequest extends ProtoRequest<LetalkMessages.MessageBundle> {
    public GroupCreateRequest(long timestamp, String title, long type, LetalkMessages.ItemRef[] itemRefs) {
        super(new LetalkMessages.MessageBundle());
        message.timestamp = timestamp;
        message.title = title;
        // type is a long and goes into count rather than into a field named type; timestamp and
        // title keep their names.
        message.count = type;
        message.items = itemRefs;
    }
}
