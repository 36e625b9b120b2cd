/*
 * Parses one page of field sign-in records: the current page, the total page count and a list of
 * SignRecordInfo. Each record with a photo string has it parsed again, after all backslashes are
 * removed, into SignSubmitImg items stored on that record.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤打卡列表
 */
public class FieldConfirmationListResponse extends BaseResponse {

    /**
     * 当前页
     */
    private int curPage;

    /**
     * 总页数
     */
    private int totalPage;

    /**
     * Starts empty, so getItems returns an empty list when the body is null or has no dataList
     * array; otherwise parseList's result replaces it.
     */
    private List<SignRecordInfo> items = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null||jsonElement.isJsonNull()) {
            Debugger.e("FieldConfirmationListResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        // Only an object body is read; any other shape leaves both page numbers at 0 and items
        // empty.
        if(jsonElement instanceof JsonObject){
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if(jsonObject == null)return;
            if(jsonObject.has("curPage")){
                curPage = jsonObject.get("curPage").getAsInt();
            }
            if(jsonObject.has("totalPage")){
                totalPage = jsonObject.get("totalPage").getAsInt();
            }
            if(jsonObject.has("dataList") && jsonObject.get("dataList").isJsonArray()){
                items = JsonParser.parseList(jsonObject.get("dataList"), SignRecordInfo.class);
                if (items != null && items.size() > 0) {
                    for (SignRecordInfo info : items) {
                        if (!TextUtils.isEmpty(info.getPhoto())) {
                            try {
                                // A photo that fails to parse is printed through printStackTrace
                                // and skipped, so the other records still get their images.
                                info.setItems(JsonParser.parseListFromJson(info.getPhoto().replaceAll("\\\\", ""), SignSubmitImg.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<SignRecordInfo> getItems() {
        return items;
    }
}
