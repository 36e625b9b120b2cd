/*
 * A mutable bean with a setter for every field, so code that builds a status itself fills it the
 * same way a parsed message is.
 */
package com.meltavel.media.bean;

/**
 * Action 272: the play status of a media file; also built locally (local = true).
 */
public class MediaControlStatusSocketResponse {

    private boolean changeFile;
    private String fileId;
    /**
     * An int code passed through as received; nothing here restricts its values.
     */
    private int status;
    private int position;
    /**
     * Starts false; it reads true only once setLocal(true) is called.
     */
    private boolean local;

    public boolean isChangeFile() {
        return changeFile;
    }

    public void setChangeFile(boolean changeFile) {
        this.changeFile = changeFile;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
