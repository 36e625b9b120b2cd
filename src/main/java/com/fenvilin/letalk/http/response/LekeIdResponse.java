/*
 * Reads the "lekeId" member of a response body as a string. A non-object body or a missing key
 * leaves lekeId null, and a numeric value is read as its text.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LekeIdResponse extends BaseResponse {

    public String lekeId;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if(jsonElement == null || !jsonElement.isJsonObject()){
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null && jsonObject.has("lekeId")) {
            lekeId = jsonObject.get("lekeId").getAsString();
        }
    }
}
