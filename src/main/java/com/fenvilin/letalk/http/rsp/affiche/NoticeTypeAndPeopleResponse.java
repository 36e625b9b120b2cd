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
     * Stays this empty list unless a "list" key exists and passes i(). A successful parse replaces
     * it wholesale, so repeated calls do not accumulate.
     */
    public List<NoticeTypeAndPeople> noticeTypes = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.j()) {
            JsonObject jsonObject = jsonElement.m();
            if (jsonObject!= null){
                if (jsonObject.a("list")){
                    if (jsonObject.b("list").i()){
                        noticeTypes = JsonParser
                                .parseList(jsonObject.b("list"),NoticeTypeAndPeople.class);
                    }
                }
            }
        }
    }
}
