/*
 * Public ChatMessage list plus cursor, timestamp and int counters; nothing validates them, and
 * unset ones stay null or 0.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.datebase.entity.ChatMessage;

import java.util.List;

public class SessionSnapshot {
    public List<ChatMessage> items;
    public String cursor;
    public long timestamp;
    public int offset;
    public int count;
    public int limit;
    public int flags;
}
