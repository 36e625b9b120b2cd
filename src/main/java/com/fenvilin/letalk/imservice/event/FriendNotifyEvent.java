package com.fenvilin.letalk.imservice.event;

/**
 * 好友通知消息事件
 */
public enum FriendNotifyEvent {
    /**
     * 加好友确认消息
     */
    CONFIRM_FRIEND_MSG_NOTIFY,
    /**
     * 有新的好友申请
     */
    NEW_FRIEND_MSG_NOTIFY,
    /**
     * 好友通知消息，设置好友通知数目为 0
     */
    FRIEND_NOTIFY_CLEAR,
}
