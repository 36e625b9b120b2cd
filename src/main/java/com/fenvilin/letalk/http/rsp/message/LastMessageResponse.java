package com.fenvilin.letalk.http.rsp.message;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.LastMessage;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * @Description: 拉取最后的消息的响应
 */

public class LastMessageResponse extends BaseResponse {

    /**
     * The whole root element maps to one LastMessage. It stays null, with a warning logged, when
     * the element is null or fails isJsonObject().
     */
    private LastMessage lastMessage;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            lastMessage = JsonParser.fromJsonElement(jsonElement, LastMessage.class);
        } else {
            Debugger.w("LastMessageResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }
}
