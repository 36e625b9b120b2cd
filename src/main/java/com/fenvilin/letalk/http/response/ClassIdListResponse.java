/*
 * Collects the values of a response body's "classIdList" array as Long ids for getClassIds.
 * classIds is created only when the first element is read. It stays null for a non-object body, a
 * missing or non-array "classIdList", or an empty array.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ClassIdListResponse extends BaseResponse{

    private List<Long> classIds;

    /**
     * jsonElement 数据结构
     *
     * {
     *     "classIdList": [
     *         0
     *     ]
     * }
     *
     * @param jsonElement
     */
    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null || !jsonObject.has("classIdList") || !jsonObject.get("classIdList").isJsonArray()){
            return;
        }

        JsonArray array = jsonObject.getAsJsonArray("classIdList");
        int len = array.size();
        for(int i = 0; i < len; i ++){
            if(classIds == null){
                classIds = new ArrayList<>();
                // An element that cannot be read as a number, such as a nested object, makes
                // getAsLong throw. Ids added before it are kept. Repeated calls append rather than
                // replace.
                classIds.add(array.get(i).getAsLong());
            }else{
                classIds.add(array.get(i).getAsLong());
            }
        }
    }

    public List<Long> getClassIds() {
        return classIds;
    }
}
