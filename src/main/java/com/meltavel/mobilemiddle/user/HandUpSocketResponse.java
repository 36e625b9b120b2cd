package com.meltavel.mobilemiddle.user;

/**
 * Payload for socket type "250": a student raises or lowers a hand. online is the student's row
 * in the OnlineArrayUtils column layout.
 */
public class HandUpSocketResponse {

    private long id;
    private boolean enable;
    private String[] online;

    public long getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public String[] getOnline() {
        return online;
    }
}
