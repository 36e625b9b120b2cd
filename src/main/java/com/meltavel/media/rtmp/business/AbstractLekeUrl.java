/*
 * Fixes the scheme to "rtmp" and the path to "live" for AbstractUrl subclasses. It builds the
 * relative stream name by joining tag, key, type, timestamp and a literal "PAD" with hyphens.
 * Subclasses supply the four parts, and the final methods keep the format fixed; for example tag
 * "teacher", key "7" and type "audio" give "teacher-7-audio-<timestamp>-PAD".
 */
package com.meltavel.media.rtmp.business;

import com.meltavel.media.rtmp.AbstractUrl;

public abstract class AbstractLekeUrl extends AbstractUrl {
    public static final String SCHEME = "rtmp";
    /**
     * AbstractAVUrlControl.getRtmpServerIp also searches for "/" + PATH to split the host from a
     * URL.
     */
    public static final String PATH = "live";
    private static final String SPLIT = "-";

    @Override
    public final String getRelativeUrl() {
        StringBuilder relativeUrl = new StringBuilder();
        relativeUrl.append(getTag())
                .append(SPLIT)
                .append(getKey())
                .append(SPLIT)
                .append(getType())
                .append(SPLIT)
                .append(getTimeStamp())
                .append(SPLIT)
                .append("PAD");
        return relativeUrl.toString();
    }

    @Override
    protected final String getScheme() {
        return SCHEME;
    }

    @Override
    protected final String getPath() {
        return PATH;
    }

    protected abstract String getTag();

    protected abstract String getKey();

    protected abstract String getType();

    protected abstract String getTimeStamp();

}
