/*
 * Maps the "list" array of a response body to ContactEntity objects through JsonParser.parseList.
 * items starts as an empty list and is replaced only when "list" is an array. A missing or
 * non-array "list" leaves it empty; otherwise it holds whatever parseList returned.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.datebase.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class ItemListResponse extends BaseResponse {
    public List<ContactEntity> items = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        if (jsonObject != null && jsonObject.has("list")
                && jsonObject.get("list").isJsonArray()) {
            items =  JsonParser.parseList(jsonObject.get("list"), ContactEntity.class);
        }

    }
}
