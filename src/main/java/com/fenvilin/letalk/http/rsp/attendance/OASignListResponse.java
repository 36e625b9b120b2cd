/*
 * Parses a page of sign-in records into paging counters and a list of SignInDetail. It then turns
 * each record's photo text, which holds escaped JSON, into a list of SignSubmitImg. The list
 * starts empty rather than null, but a parse that finds a dataList array replaces it with whatever
 * the parser returns.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.SignInDetail;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 打卡信息列表响应类
 */

public class OASignListResponse extends BaseResponse {
    //当前页面
    private int curPage;
    //总页面
    private int totalPage;
    //总记录数
    private int totalSize;
    /**
     * Public and mutable, so callers may read it directly. It starts as an empty ArrayList and is
     * non-null before any parse.
     */
    public List<SignInDetail> dataList = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Only a Java null is logged here; a JSON null fails the instanceof check below and is
        // skipped without a log.
        if (jsonElement == null) {
            Debugger.e("OASignListInfoResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        if (jsonElement instanceof JsonObject) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null)
                return;
            if (jsonObject.has("curPage")) {
                curPage = jsonObject.get("curPage").getAsInt();
            }
            // totalSize is stored, but no getter here returns it.
            if (jsonObject.has("totalSize")) {
                totalSize = jsonObject.get("totalSize").getAsInt();
            }
            if (jsonObject.has("totalPage")) {
                totalPage = jsonObject.get("totalPage").getAsInt();
            }

            if (jsonObject.has("dataList") && jsonObject.get("dataList").isJsonArray()) {
                dataList = JsonParser.parseList(jsonObject.get("dataList"), SignInDetail.class);
                // This null check covers a null result from the parser before the loop.
                if (dataList != null && dataList.size() > 0) {
                    for (SignInDetail signInDetail : dataList) {
                        if (!TextUtils.isEmpty(signInDetail.getPhoto())) {
                            try {
                                // Every backslash is removed before parsing, so [{\"u\":1}]
                                // becomes [{"u":1}]. A parse failure is printed and leaves that
                                // record's image list unchanged.
                                signInDetail.setImgList(JsonParser.parseListFromJson(signInDetail.getPhoto()
                                        .replaceAll("\\\\", ""), SignSubmitImg.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 before any parse or when curPage was absent.
     */
    public int getCurPage() {
        return curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
