/*
 * Keeps the reply body as raw JSON text for the caller to interpret.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.response.BaseResponse;

public class ContentResponse extends BaseResponse{
    private String content;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.toString().equals("null")) return;
        // toString gives JSON text, so a string body keeps its surrounding quotes.
        content = jsonElement.toString();
    }

    public String getContent(){
        return content;
    }
}
