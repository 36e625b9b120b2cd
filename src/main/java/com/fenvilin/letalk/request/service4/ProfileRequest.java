/*
 * Service 4 command 1097 with timeout support; sends a BlobRecord whose only set field is version.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 4,cmdId = 1097,timeOutSupport = true)
public class ProfileRequest extends ProtoRequest<LetalkMessages.BlobRecord> {
    public ProfileRequest(long version) {
        super(new LetalkMessages.BlobRecord());
        message.version = version;
    }
}
