/*
 * Sends EmptyMessages.EmptyMessage with serviceId 1, cmdId 272 and timeOutSupport true, giving no
 * timeOut value in RequestConfig.
 */
package com.fenvilin.letalk.request.message;

import com.fenvilin.letalk.protobuf.EmptyMessages.EmptyMessage;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 1, cmdId = 272, timeOutSupport = true)
public class HeartbeatRequest extends ProtoRequest<EmptyMessage> {

    public HeartbeatRequest() {
        super(new EmptyMessage());
    }
}
