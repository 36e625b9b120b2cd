package com.meltavel.mobilemiddle.user;

/**
 * Payload for socket type "205": a student is given or loses the floor. online is the student's
 * row in the OnlineArrayUtils column layout.
 */
public class TalkSocketResponse {

    private long id;
    private boolean enable;
    private int mode;
    private int penColor;
    private boolean canPhoto;
    private boolean canVideo;
    private String[] online;

    public long getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getMode() {
        return mode;
    }

    public int getPenColor() {
        return penColor;
    }

    public boolean isCanPhoto() {
        return canPhoto;
    }

    public boolean isCanVideo() {
        return canVideo;
    }

    public String[] getOnline() {
        return online;
    }
}
