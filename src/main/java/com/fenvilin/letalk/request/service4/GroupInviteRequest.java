package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1036; id, time, total and path fill fileId, offset, length and fileName in
 * order.
 */
@RequestConfig(serviceId = 4,cmdId = 1036,timeOutSupport = true)
public class GroupInviteRequest extends ProtoRequest<LetalkMessages.FileChunk> {
    public GroupInviteRequest(long id, long time, long total, String path) {
        super(new LetalkMessages.FileChunk());
        message.fileId = id;
        message.offset = time;
        message.length = total;
        message.fileName = path;
    }
}
