/*
 * Service 4 command 1050 with timeout support; builds a GroupMessage2.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 4,cmdId = 1050,timeOutSupport = true)
public class AvatarUploadRequest extends ProtoRequest<LetalkMessages.GroupMessage2> {
    public AvatarUploadRequest(long groupId, long fromId, int toId, LetalkMessages.ItemRef itemRef) {
        super(new LetalkMessages.GroupMessage2());
        // groupId goes into seq, fromId into id, and the int toId into kind, with itemRef attached
        // as item.
        message.seq = groupId;
        message.id = fromId;
        message.item = itemRef;
        message.kind = toId;
    }
}
