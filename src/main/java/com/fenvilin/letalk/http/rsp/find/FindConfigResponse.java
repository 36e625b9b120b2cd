package com.fenvilin.letalk.http.rsp.find;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.find.FindConfig;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 查找的配置参数
 *
 */

public class FindConfigResponse extends BaseResponse {

    /**
     * Null until parseJson receives an element passing isJsonObject(). On failure only a warning is logged,
     * so getConfig callers must allow for null.
     */
    private FindConfig config;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            config = JsonParser.fromJsonElement(jsonObject, FindConfig.class);
        } else {
            Debugger.w("FindConfigResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public FindConfig getConfig() {
        return config;
    }
}
