/*
 * Converts a JSON array into LastBusiness objects, one for each element through
 * JsonParser.fromJsonElement, and collects them in the list that getBusinesses returns.
 */
package com.fenvilin.letalk.http.rsp.message;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.LastBusiness;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 请求最后的业务响应
 */
public class LastBusinessResponse extends BaseResponse {

    /**
     * This list is never reset, so each parseJson call appends to it, and an empty array adds
     * nothing and leaves it empty.
     */
    private List<LastBusiness> businesses = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Null, or an element failing isJsonArray(), leaves the list as it was and logs a warning.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                // Each element must be a JSON object, or getAsJsonObject throws in the middle of
                // the loop.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                LastBusiness business = JsonParser.fromJsonElement(jsonObject, LastBusiness.class);
                businesses.add(business);
            }
        } else {
            Debugger.w("LastBusinessResponse", "parseJson, jsonElement is illegal!");
        }
    }

    /**
     * The returned list is the field itself, so callers share it with this response.
     */
    public List<LastBusiness> getBusinesses() {
        return businesses;
    }
}
