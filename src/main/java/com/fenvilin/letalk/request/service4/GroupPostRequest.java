/*
 * Builds a SessionInfo3 body for service 4 command 1029 in two forms. Both store the timestamp,
 * title, content, mark value, attendee ids and the white-list level from LoginPrefs. The first
 * adds an extra string; the second adds items, paging values and a fixed type of 2.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

import java.util.List;

@RequestConfig(serviceId = 4,cmdId = 1029,timeOutSupport = true)
public class GroupPostRequest extends ProtoRequest<LetalkMessages.SessionInfo3> {
    public GroupPostRequest(long groupId, String mExtra, String mTitle, String mContent, int mMarkType, long[] mAttendees) {
        super(new LetalkMessages.SessionInfo3());
        message.timestamp = groupId;
        message.title = mTitle;
        message.summary = mContent;
        message.index = mMarkType;
        message.total = LoginPrefs.getInstance().getWhiteListLevel();
        // The array is stored as given, not copied.
        message.ids = mAttendees;
        message.extra = mExtra;
    }

    public GroupPostRequest(long createTime, String title, String content, int markState, long[] attendees, List<LetalkMessages.Item> items, int page, int limit) {
        super(new LetalkMessages.SessionInfo3());
        message.timestamp = createTime;
        message.title = title;
        message.summary = content;
        message.index = markState;
        message.total = LoginPrefs.getInstance().getWhiteListLevel();
        message.ids = attendees;
        // items must not be null; an empty list gives an empty array.
        message.items = items.toArray(new LetalkMessages.Item[items.size()]);
        message.offset = page;
        // page goes into offset as given, with no multiplication by limit.
        message.limit = limit;
        message.type = 2;
    }
}
