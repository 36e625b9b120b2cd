/*
 * Builds a ThumbList body from a group id, a command value, a token and item references, and adds
 * the white-list level from LoginPrefs.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1071; groupId fills modifiedTime and cmd fills id.
 */
@RequestConfig(serviceId = 4,cmdId = 1071,timeOutSupport = true)
public class GroupSettingRequest extends ProtoRequest<LetalkMessages.ThumbList> {
    public GroupSettingRequest(long groupId, long cmd, String token, LetalkMessages.ItemRef[] userRefs) {
        super(new LetalkMessages.ThumbList());
        message.modifiedTime = groupId;
        message.id = cmd;
        // token goes into caption and userRefs into items.
        message.caption = token;
        message.items = userRefs;
        // Read when the request is built, not when it is sent.
        message.format = LoginPrefs.getInstance().getWhiteListLevel();
    }
}
