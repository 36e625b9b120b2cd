/*
 * Maps a JSON array of to-do items onto MessageTodo objects, one for each element, and collects
 * them in the list that getTodos returns.
 */
package com.fenvilin.letalk.http.rsp.message;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.MessageTodo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 代办列表响应
 */

public class MessageTodoListResponse extends BaseResponse {

    /**
     * Grows with every successful parseJson call, so using a fresh instance for each response
     * keeps the results apart.
     */
    private List<MessageTodo> todos = new ArrayList<>() ;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Null, or an element that fails isJsonArray(), leaves the list as it was and logs a
        // warning.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                // Elements must be JSON objects, since getAsJsonObject throws on anything else.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                MessageTodo todo = JsonParser.fromJsonElement(jsonObject, MessageTodo.class);
                todos.add(todo);
            }
        } else {
            Debugger.w("MessageTodoListResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public List<MessageTodo> getTodos() {
        return todos;
    }
}
