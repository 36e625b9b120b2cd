/*
 * Read-only view of one session-list row; SessionEntity2 supplies it by mapping its own fields
 * onto these getters.
 */
package com.fenvilin.letalk.datebase.entity;

/**
 * 会话列表一行所需的会话数据
 */
public interface ContactSessionEntity {

    String getSessionKey();

    long getEntityId();

    int getSessionType();

    String getName();

    String getAvatarUrl();

    String getRemark();

    long getLastTime();

    int getUnreadCount();

    int getSortOrder();

    String getLastMessage();

    int getLastMessageType();
}
