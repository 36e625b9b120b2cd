package com.welnora.channel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads the channel block (a JSON object with a "channel" key) of a package's signing block.
 */
public final class ChannelInfoReader {

    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo read(File apk) {
        String json = ZipBlockReader.readStringBlock(apk, CHANNEL_BLOCK_ID);
        if (json == null) {
            return null;
        }
        try {
            return new ChannelInfo(new JSONObject(json).getString("channel"));
        } catch (JSONException e) {
            return null;
        }
    }
}
