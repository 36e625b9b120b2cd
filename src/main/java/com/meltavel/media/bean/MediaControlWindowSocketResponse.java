package com.meltavel.media.bean;

/**
 * Action 270: the media window is opened or closed, in the given window mode.
 */
public class MediaControlWindowSocketResponse {

    private boolean enable;
    private int mode;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
