/*
 * Event pairing a ChatLevelAction with an optional level and timestamp, read-only after
 * construction since no setters exist.
 */
package com.fenvilin.letalk.imservice.event;

public class ChatLevelEvent {

    public enum ChatLevelAction {

        UPDATE_CHAT_LEVEL_SHOW_DIALOG,

        UPDATE_CHAT_LEVEL_STATUS,

        // 更新会话成员聊天级别
        UPDATE_CHAT_LEVEL_OF_GROUP_MEMBER,;
    }

    public ChatLevelAction getAction() {
        return action;
    }

    private ChatLevelAction action;
    private int level;

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private long timestamp;

    /**
     * Leaves timestamp at 0, which a receiver cannot tell apart from an explicit zero.
     */
    public ChatLevelEvent(ChatLevelAction action, int level) {
        this.action = action;
        this.level = level;
    }

    public ChatLevelEvent(ChatLevelAction action, int level, long timestamp) {
        this.action = action;
        this.level = level;
        this.timestamp = timestamp;
    }

    /**
     * Leaves both level and timestamp at 0.
     */
    public ChatLevelEvent(ChatLevelAction action) {
        this.action = action;
    }
}
