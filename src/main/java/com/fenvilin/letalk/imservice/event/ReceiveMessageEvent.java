/*
 * Read-only event carrying received sessions as SessionEntity2 objects and an EventAction, which
 * has a single value.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.datebase.entity.SessionEntity2;

import java.util.List;

public class ReceiveMessageEvent {

    public enum EventAction {
        //收到消息
        ACT_RECEIVE_MSG,;
    }

    private List<SessionEntity2> messages;
    private EventAction type;

    /**
     * The sessions argument is stored as the messages field, which getMessages returns.
     */
    public ReceiveMessageEvent(List<SessionEntity2> sessions, EventAction type) {
        this.messages = sessions;
        this.type = type;
    }

    public List<SessionEntity2> getMessages() {
        return messages;
    }

    public EventAction getType() {
        return type;
    }
}
