/*
 * Wraps a Marker2 message whose kind field holds timeSeq, declared with serviceId 3, cmdId 835, no
 * timeout support.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Marker2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 835, timeOutSupport = false)
public class GroupIdRequest extends ProtoRequest<Marker2> {

    public GroupIdRequest(int timeSeq) {
        super(new Marker2());
        this.message.kind = timeSeq;
    }
}
