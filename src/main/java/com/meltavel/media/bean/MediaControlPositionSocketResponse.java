package com.meltavel.media.bean;

/**
 * Action 271: the play position of a media file.
 */
public class MediaControlPositionSocketResponse {

    private String fileId;
    private int position;

    public String getFileId() {
        return fileId;
    }

    public int getPosition() {
        return position;
    }
}
