package com.fenvilin.letalk.http.rsp.affiche;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeTypeAndPeopleResponse extends BaseResponse {

    /**
     * Stays this empty list unless a "list" key exists and passes isJsonArray(). A successful parse replaces
     * it wholesale, so repeated calls do not accumulate.
     */
    public List<NoticeTypeAndPeople> noticeTypes = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject!= null){
                if (jsonObject.has("list")){
                    if (jsonObject.get("list").isJsonArray()){
                        noticeTypes = JsonParser
                                .parseList(jsonObject.get("list"),NoticeTypeAndPeople.class);
                    }
                }
            }
        }
    }
}
