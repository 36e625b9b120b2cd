/*
 * Pairs a Type2 tag with an untyped payload; both fields are public and mutable.
 */
package com.fenvilin.letalk.imservice.event;

/**
 * Message event
 */
public class MessageEvent {
    public enum Type2 {
        MSG_RECEIVED_MESSAGE
    }

    public Type2 type;

    public Object payload;

}
