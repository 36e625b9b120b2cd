/*
 * Fixes the stream type of video URLs to "video" and reuses the audio URLs' default timestamp,
 * leaving tag and key to each subclass.
 */
package com.meltavel.media.rtmp.business.video;

import com.meltavel.media.rtmp.business.AbstractLekeUrl;
import com.meltavel.media.rtmp.business.audio.AbstractAudioUrl;

public abstract class AbstractVideoUrl extends AbstractLekeUrl {
    @Override
    protected final String getType() {
        return "video";
    }

    @Override
    protected String getTimeStamp() {
        return AbstractAudioUrl.getDefaultTimeStamp();
    }

    @Override
    protected abstract String getTag();

    @Override
    protected abstract String getKey();

}
