package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean;

/**
 * The body of a chat message: type 0 is a normal message, other codes are system events; t is
 * the content as JSON text, [[{"msg": ...}]].
 */
public class TalkingData {

    private int type;
    private String t;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
