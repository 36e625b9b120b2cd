/*
 * Copies total, offset, limit and flags into the same-named fields of a Counter message, declared
 * with serviceId 3, cmdId 864 and no timeout support.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Counter;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 864, timeOutSupport = false)
public class GroupMemberRequest extends ProtoRequest<Counter> {
    public GroupMemberRequest(long total, long offset, int limit, int flags) {
        super(new Counter());
        this.message.total = total;
        this.message.offset = offset;
        this.message.limit = limit;
        this.message.flags = flags;
    }
}
