/*
 * Builds a BatchUpdate body from a user id, a sequence and an array of item references.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1053; userId fills toSeq, inputSeq fills fromSeq, itemRefs fills updates.
 */
@RequestConfig(serviceId = 4,cmdId = 1053,timeOutSupport = true)
public class ChatHistoryRequest extends ProtoRequest<LetalkMessages.BatchUpdate> {
    public ChatHistoryRequest(long userId, long inputSeq, LetalkMessages.ItemRef[] itemRefs) {
        super(new LetalkMessages.BatchUpdate());
        message.toSeq = userId;
        message.fromSeq = inputSeq;
        // The array is stored as given, not copied, so changes made to it before encode is called
        // show up in the sent bytes.
        message.updates = itemRefs;
    }
}
