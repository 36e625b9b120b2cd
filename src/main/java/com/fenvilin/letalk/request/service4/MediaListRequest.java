/*
 * Service 4 command 1109 with timeout support; builds a ConversationSnapshot.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 4,cmdId = 1109,timeOutSupport = true)
public class MediaListRequest extends ProtoRequest<LetalkMessages.ConversationSnapshot> {
    public MediaListRequest(long length, String path, long modelId, LetalkMessages.ItemRef[] itemRefs) {
        super(new LetalkMessages.ConversationSnapshot());
        // length goes into id, path into title, modelId into updateTime and itemRefs into entries.
        message.id = length;
        message.title = path;
        message.updateTime = modelId;
        message.entries = itemRefs;
    }
}
