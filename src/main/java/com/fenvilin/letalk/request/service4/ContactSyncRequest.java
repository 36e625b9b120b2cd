package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1056; a PushMessage carrying pushId from data and the given header as its payload.
 */
@RequestConfig(serviceId = 4,cmdId = 1056,timeOutSupport = true)
public class ContactSyncRequest extends ProtoRequest<LetalkMessages.PushMessage> {
    public ContactSyncRequest(long data, LetalkMessages.ItemRef header) {
        super(new LetalkMessages.PushMessage());
        message.pushId = data;
        message.payload = header;
    }
}
