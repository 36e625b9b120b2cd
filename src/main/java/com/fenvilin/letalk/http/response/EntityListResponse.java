/*
 * Maps a body that is itself a JSON array to CameraClazzInfo objects through JsonParser.parseList.
 * For any other body, entities stays null, as it is before parseJson runs.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.CameraClazzInfo;

import java.util.List;

public class EntityListResponse extends BaseResponse{

    private List<CameraClazzInfo> entities;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonArray()) {
            entities = JsonParser.parseList(jsonElement, CameraClazzInfo.class);
        }
    }

    public List<CameraClazzInfo> getEntities() {
        return entities;
    }
}
