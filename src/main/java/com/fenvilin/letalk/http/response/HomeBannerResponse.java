/*
 * Reads the "homeBanner" object of a response body into a SettingBanner through
 * JsonParser.fromJsonElement. homeBanner stays null if the body is not an object. It also stays
 * null if "homeBanner" is missing or is not an object, for example a JSON null.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.setting.SettingBanner;

/**
 * Describe : 首页轮播图片获取响应
 */

public class HomeBannerResponse extends BaseResponse {

    public SettingBanner homeBanner;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null && jsonObject.has("homeBanner")
                && jsonObject.get("homeBanner").isJsonObject()) {
            homeBanner = JsonParser.fromJsonElement(jsonObject.get("homeBanner"), SettingBanner.class);
        }
    }
}
