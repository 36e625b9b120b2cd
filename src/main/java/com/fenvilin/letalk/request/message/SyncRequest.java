package com.fenvilin.letalk.request.message;

import com.fenvilin.letalk.protobuf.ChatProtos.ChunkData;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Asks for one ChunkData entry, addressed by blockId and index, with no timeout handling.
 */
@RequestConfig(serviceId = 1, cmdId = 268, timeOutSupport = false)
public class SyncRequest extends ProtoRequest<ChunkData> {

    public SyncRequest(long blockId, int index) {
        super(new ChunkData());
        this.message.blockId = blockId;
        this.message.index = index;
    }

}
