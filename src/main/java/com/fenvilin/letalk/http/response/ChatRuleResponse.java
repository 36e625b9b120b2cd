package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;

import java.util.List;

/**
 * The student-parent chat rule: the ids of the classes whose chats are limited.
 */
public class ChatRuleResponse extends BaseResponse {

    private List<Long> classIds;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonArray()) {
            classIds = JsonParser.parseList(jsonElement, Long.class);
        }
    }

    public List<Long> getClassIds() {
        return classIds;
    }
}
