/*
 * Service 4 command 1042 with timeout support; builds a TimedPayload.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 4,cmdId = 1042,timeOutSupport = true)
public class FileUploadRequest extends ProtoRequest<LetalkMessages.TimedPayload> {
    public FileUploadRequest(long dataTime, int coverData) {
        super(new LetalkMessages.TimedPayload());
        // dataTime goes into timestamp and coverData into sequence.
        message.timestamp = dataTime;
        message.sequence= coverData;
    }
}
