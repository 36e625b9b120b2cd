/*
 * Wraps a BlobAck message holding only the given sequence value, sent with serviceId 3, cmdId 866
 * and timeOutSupport false.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.BlobAck;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 866, timeOutSupport = false)
public class GroupOwnerRequest extends ProtoRequest<BlobAck> {
    public GroupOwnerRequest(long sequence) {
        super(new BlobAck());
        this.message.sequence = sequence;
    }
}
