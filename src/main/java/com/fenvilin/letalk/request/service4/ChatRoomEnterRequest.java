/*
 * Builds a FileChunk2 body from an int and a long.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1062; shield goes to chunkIndex and groupId goes to offset.
 */
@RequestConfig(serviceId = 4,cmdId = 1062,timeOutSupport = true)
public class ChatRoomEnterRequest extends ProtoRequest<LetalkMessages.FileChunk2> {
    /**
     * Only two fields are set; the rest keep the defaults of a new FileChunk2.
     */
    public ChatRoomEnterRequest(int shield, long groupId) {
        super(new LetalkMessages.FileChunk2());
        message.chunkIndex = shield;
        message.offset = groupId;
    }
}
