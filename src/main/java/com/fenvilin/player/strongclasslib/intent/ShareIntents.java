/*
 * Packs the share details into a JSON string and returns an ACTION_VIEW Intent whose share URI
 * carries that string as the "content" query parameter.
 */
package com.fenvilin.player.strongclasslib.intent;

import android.content.Intent;
import android.net.Uri;

import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class ShareIntents {

    public static Intent buildShareIntent(long id, String name, int buyNum,
                                          double price, String img, String url) {

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("name", name);
        param.put("img", img);
        param.put("url", url);
        param.put("id", id);
        param.put("buyNum", buyNum);
        param.put("price", price);
        // type, extra and wkLink are fixed for every share built here; only the six arguments
        // vary.
        param.put("type", 0xA002);
        param.put("extra", "");
        param.put("wkLink", 1);

        // appendQueryParameter percent-encodes the JSON, so its quotes and braces survive inside
        // the URI.
        String contentStr = JsonUtils.toJson(param);
        Uri uri = Uri.parse("letalk://share/param").buildUpon()
                .appendQueryParameter("content", contentStr).build();

        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
