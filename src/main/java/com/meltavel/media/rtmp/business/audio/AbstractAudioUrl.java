package com.meltavel.media.rtmp.business.audio;

import com.meltavel.media.rtmp.business.AbstractLekeUrl;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractAudioUrl extends AbstractLekeUrl {
    @Override
    protected final String getType() {
        return "audio";
    }

    @Override
    protected String getTimeStamp() {
        return getDefaultTimeStamp();
    }

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe. HH is the 24-hour
     * field, so morning and afternoon times stay distinct.
     */
    public static String getDefaultTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    }

    @Override
    protected abstract String getTag();

    @Override
    protected abstract String getKey();

}
