/*
 * Parses a JSON array of child records into FindChildren objects, mapping each array element
 * through JsonParser, and exposes them through getChildren.
 */
package com.fenvilin.letalk.http.rsp.find;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.find.FindChildren;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找孩子接口的响应
 *
 */

public class FindChildrenResponse extends BaseResponse {

    /**
     * Every successful parseJson call appends to this list and nothing clears it, so reusing one
     * instance merges the results.
     */
    private List<FindChildren> children = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Null, or an element failing isJsonArray(), leaves the list empty and logs a warning.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                // A non-object element makes getAsJsonObject throw, and the entries added before
                // it stay in the list.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                FindChildren child = JsonParser.fromJsonElement(jsonObject, FindChildren.class);
                children.add(child);
            }
        } else {
            Debugger.w("FindChildrenResponse", "parseJson, jsonElement is illegal!");
        }
    }

    /**
     * Hands back the live list, not a copy.
     */
    public List<FindChildren> getChildren() {
        return children;
    }
}
