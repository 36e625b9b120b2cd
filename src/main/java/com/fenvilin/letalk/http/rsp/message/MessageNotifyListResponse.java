/*
 * Builds a list of MessageNotify objects from a JSON array response, one for each element, and
 * callers read it back through getNotifies.
 */
package com.fenvilin.letalk.http.rsp.message;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 通知列表响应
 */
public class MessageNotifyListResponse extends BaseResponse {

    /**
     * Each successful parse appends to this list, and nothing ever clears it.
     */
    private List<MessageNotify> notifies = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Null, or an element that fails isJsonArray(), adds nothing and only logs a warning.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                // Elements go through JsonParser.parseObject here rather than fromJsonElement, and
                // an element that is not an object already throws in getAsJsonObject.
                MessageNotify notify = JsonParser.parseObject(jsonObject, MessageNotify.class);
                notifies.add(notify);
            }
        } else {
            Debugger.w("MessageTodoListResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public List<MessageNotify> getNotifies() {
        return notifies;
    }
}
