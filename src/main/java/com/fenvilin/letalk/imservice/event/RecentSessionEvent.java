/*
 * Signals a change to the recent session list, tagged by Type2. sessionId names the affected
 * session and is null when the one-argument constructor is used.
 */
package com.fenvilin.letalk.imservice.event;

public class RecentSessionEvent {
    public enum  Type2 {
        RECENT_SESSION_LIST_SUCCESS,
        RECENT_SESSION_LIST_UPDATE,
        SET_SESSION_TOP,
        FIRST_SESSION_UPDATE,
        SHIELD_STATUS_UPDATE
    }

    public Type2 type;
    public String sessionId;

    public RecentSessionEvent(Type2 type) {
        this.type = type;
    }

    public RecentSessionEvent(Type2 type, String sessionId) {
        this.type = type;
        this.sessionId = sessionId;
    }
}
