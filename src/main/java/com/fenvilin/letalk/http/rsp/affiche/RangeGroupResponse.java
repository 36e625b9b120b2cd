package com.fenvilin.letalk.http.rsp.affiche;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RangeGroupResponse extends BaseResponse {

    /**
     * Keeps this empty list unless the root has a "list" entry passing isJsonArray(). In that case the list
     * is replaced, not appended to.
     */
    public List<RangeGroup> rangeGroups = new ArrayList<>();
    @Override
    public void parseJson(JsonElement jsonElement) {


        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject!= null){
                if (jsonObject.has("list")){
                    if (jsonObject.get("list").isJsonArray()){
                        rangeGroups = JsonParser
                                .parseList(jsonObject.get("list"), RangeGroup.class);
                    }
                }
            }

        }
    }
}
