package com.meltavel.media.bean;

/**
 * Actions 1002612 and 1002632: the teacher allows or forbids the students' play control (volume).
 */
public class MediaControlSocketResponse {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
