/*
 * Event pairing an UnreadAction with an optional GroupMemberInfo. Both are public fields, and the
 * no-argument constructor leaves the action null.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;

public class UnreadMessageEvent {

    public enum UnreadAction {
        /**
         * db操作完毕
         */
        UNREAD_MSG_LIST_OK,
        // 未读消息计数

        // 收到新消息
        UNREAD_MSG_RECEIVED,
        // 阅读消息
        SESSION_READ_UNREAD_MSG,
        // 阅读应急公告
        UNREAD_EMERGENCY_AFFICHE,
        //从缓存中获取
        UNREAD_MSG_CACHE_OK,

        UNREAD_MSG_DELETE_DIRECTLY,;
    }

    public UnreadMessageEvent() {

    }

    public UnreadMessageEvent(UnreadAction action) {
        this.action = action;
    }

    public UnreadAction action;

    /**
     * Neither constructor sets it; senders assign it directly.
     */
    public GroupMemberInfo data;
}
