package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1071; groupId fills modifiedTime and postSize fills id.
 */
@RequestConfig(serviceId = 4,cmdId = 1071,timeOutSupport = true)
public class GroupSettingRequest extends ProtoRequest<LetalkMessages.ThumbList> {
    public GroupSettingRequest(long groupId, long postSize, String content, LetalkMessages.ItemRef[] postIds) {
        super(new LetalkMessages.ThumbList());
        message.modifiedTime = groupId;
        message.id = postSize;
        message.caption = content;
        message.items = postIds;
        // format comes from LoginPrefs when the request is built, not from the caller.
        message.format = LoginPrefs.getInstance().getWhiteListLevel();
    }
}
