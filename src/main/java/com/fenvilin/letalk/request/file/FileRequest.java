/*
 * Sends an empty message, declared with serviceId 7, cmdId 1793, timeOutSupport, timeOut 5000 and
 * retry true.
 */
package com.fenvilin.letalk.request.file;

import com.fenvilin.letalk.protobuf.EmptyMessages.EmptyMessage;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 7, cmdId = 1793, timeOutSupport = true, timeOut = 5000, retry = true)
public class FileRequest extends ProtoRequest<EmptyMessage> {

    public FileRequest() {
        super(new EmptyMessage());
    }
}
