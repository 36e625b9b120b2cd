package com.fenvilin.letalk.http.rsp.lesson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * @Description: 班级成员
 */
public class ClassMemberListResponse extends BaseResponse {

    /**
     * Left null, with no warning, unless the root holds a "list" entry passing isJsonArray(). Its entries
     * are read as ContactEntity records.
     */
    public List<ContactEntity> members;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null){
                if (jsonObject.has("list")){
                    if (jsonObject.get("list").isJsonArray()){
                        members = JsonParser.parseList(jsonObject.get("list"),ContactEntity.class);

                    }
                }
            }
        }
    }
}
