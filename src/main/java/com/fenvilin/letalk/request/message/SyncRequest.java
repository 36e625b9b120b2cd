package com.fenvilin.letalk.request.message;

import com.fenvilin.letalk.protobuf.ChatProtos.ChunkData;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Sends one ChunkData entry holding peerId and status, with no timeout handling.
 */
@RequestConfig(serviceId = 1, cmdId = 268, timeOutSupport = false)
public class SyncRequest extends ProtoRequest<ChunkData> {

    public SyncRequest(long peerId, int status) {
        super(new ChunkData());
        this.message.blockId = peerId;
        this.message.index = status;
    }

}
