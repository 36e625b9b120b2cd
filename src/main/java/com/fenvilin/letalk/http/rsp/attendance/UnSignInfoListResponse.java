/*
 * Parses one page of staff who have not signed in: the current page, the total page count and a
 * list of OAUnSignInfo from dataList. Missing page keys leave those numbers at 0.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工详情-未签到人员
 */
public class UnSignInfoListResponse extends BaseResponse {

    /**
     * 当前页
     */
    private int curPage;

    /**
     * 总页数
     */
    private int totalPage;


    /**
     * Public and initialized empty, so readers see an empty list rather than null when the body
     * lacks a dataList array; otherwise parseList's result replaces it.
     */
    public List<OAUnSignInfo> unSignInfos = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Only a Java null is logged and skipped; a JSON null element goes on to getAsJsonObject,
        // which throws.
        if (jsonElement == null) {
            Debugger.e("OaUnSignInfoResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("curPage")) {
            curPage = jsonObject.get("curPage").getAsInt();
        }
        if (jsonObject.has("totalPage")) {
            totalPage = jsonObject.get("totalPage").getAsInt();
        }
        // The isJsonArray guard keeps the empty list when dataList is present but null or not an
        // array.
        if (jsonObject.has("dataList") && jsonObject.get("dataList").isJsonArray()) {
            unSignInfos = JsonParser.parseList(jsonObject.get("dataList"), OAUnSignInfo.class);
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
