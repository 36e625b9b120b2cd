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
     * Keeps this empty list unless the root has a "list" entry passing i(). In that case the list
     * is replaced, not appended to.
     */
    public List<RangeGroup> rangeGroups = new ArrayList<>();
    @Override
    public void parseJson(JsonElement jsonElement) {


        if (jsonElement != null && jsonElement.j()) {
            JsonObject jsonObject = jsonElement.m();
            if (jsonObject!= null){
                if (jsonObject.a("list")){
                    if (jsonObject.b("list").i()){
                        rangeGroups = JsonParser
                                .parseList(jsonObject.b("list"), RangeGroup.class);
                    }
                }
            }

        }
    }
}
