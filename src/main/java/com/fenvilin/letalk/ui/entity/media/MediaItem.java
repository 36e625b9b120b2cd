package com.fenvilin.letalk.ui.entity.media;

/**
 * An entry of the chat media grid: type 1 is a time label, type 2 a picture or video.
 */
public abstract class MediaItem {

    public abstract int getItemType();
}
