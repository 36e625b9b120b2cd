package com.fenvilin.letalk.http.rsp.find;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.find.FindWidgetConfig;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * @Description: 查找的工具配置信息
 */

public class FindWidgetResponse extends BaseResponse {

    /**
     * Null unless parseJson gets an element passing isJsonObject(). On failure only a warning is logged, so
     * getWidgetConfig can return null to callers.
     */
    private FindWidgetConfig widgetConfig;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            widgetConfig = JsonParser.fromJsonElement(jsonObject, FindWidgetConfig.class);
        } else {
            Debugger.w("FindWidgetResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public FindWidgetConfig getWidgetConfig() {
        return widgetConfig;
    }
}
