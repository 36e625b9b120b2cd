/*
 * Reads the "url" value of a response body object as a string for getUrl. url stays null when the
 * body is not an object or has no "url" key.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UrlResponse extends BaseResponse {
    private String url;

    /**
     * @param jsonElement 数据结构
     *                    {
     *                    "url": "string"
     *                    }
     */
    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null || !jsonObject.has("url")) {
            return;
        }

        url = jsonObject.get("url").getAsString();
    }

    public String getUrl() {
        return url;
    }
}
