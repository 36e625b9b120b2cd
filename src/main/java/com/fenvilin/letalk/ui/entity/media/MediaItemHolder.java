package com.fenvilin.letalk.ui.entity.media;

import android.view.View;

import com.fenvilin.letalk.imservice.entity.VideoMessage;

/**
 * A video message waiting in the download queue, with the view that shows it and whether its
 * file has been downloaded.
 */
public class MediaItemHolder {

    private final VideoMessage message;
    private final View view;
    private boolean downloaded;

    public MediaItemHolder(VideoMessage message, View view) {
        this.message = message;
        this.view = view;
    }

    public VideoMessage getMessage() {
        return message;
    }

    public VideoMessage getEntity() {
        return message;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
