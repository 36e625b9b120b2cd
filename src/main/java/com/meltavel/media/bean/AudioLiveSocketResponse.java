package com.meltavel.media.bean;

/**
 * Action 207: the live audio stream of one speaker; a url of null stops it.
 */
public class AudioLiveSocketResponse {

    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
