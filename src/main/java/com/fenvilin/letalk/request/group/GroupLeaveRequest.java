/*
 * Sends a Chunk message carrying only the given offset, under serviceId 3, cmdId 775, with
 * timeOutSupport false.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Chunk;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 775, timeOutSupport = false)
public class GroupLeaveRequest extends ProtoRequest<Chunk> {

    public GroupLeaveRequest(long offset) {
        super(new Chunk());
        this.message.offset = offset;
    }
}
