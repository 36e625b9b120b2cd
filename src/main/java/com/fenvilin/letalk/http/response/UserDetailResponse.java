/*
 * Reads the "info" object of a response body into a UserDetail through JsonParser.parseObject.
 * userDetail stays null when the body is not an object or when "info" is missing or not an object.
 * A later call with no usable "info" keeps the earlier value.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;

/**
 * Describe : 查询用户详情
 */

public class UserDetailResponse extends BaseResponse {

    public UserDetail userDetail;


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }


        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null && jsonObject.has("info")
                && jsonObject.get("info").isJsonObject()) {
            userDetail = JsonParser.parseObject(jsonObject.get("info"), UserDetail.class);
        }
    }

}
