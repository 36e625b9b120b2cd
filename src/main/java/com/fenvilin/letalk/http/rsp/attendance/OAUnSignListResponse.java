/*
 * Reads a department list and a list of people who have not signed in from a JSON object. Callers
 * can also set both lists directly. A null element leaves both lists as they were, and each list
 * is replaced only when its key holds an array.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * Function: 未打卡人员列表响应类
 */

public class OAUnSignListResponse extends BaseResponse {
    //未打卡人员列表
    private List<OAUnSignInfo> userList;
    //部门列表
    private List<DepartInfo> dptList;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null) {
            // No object or JSON-null check comes before this, so a non-object element makes Gson
            // throw IllegalStateException out of parseJson.
            JsonObject jsonObj = jsonElement.getAsJsonObject();
            if (jsonObj.has("dptList") && jsonObj.get("dptList").isJsonArray()) {
                dptList = JsonParser.parseList(jsonObj.get("dptList"), DepartInfo.class);
            }
            if (jsonObj.has("userList") && jsonObj.get("userList").isJsonArray()) {
                userList = JsonParser.parseList(jsonObj.get("userList"), OAUnSignInfo.class);
            }
        }
    }

    public List<OAUnSignInfo> getUserList() {
        return userList;
    }

    public List<DepartInfo> getDptList() {
        return dptList;
    }

    /**
     * Overwrites whatever parseJson stored; a later parse replaces it again only if userList holds
     * an array.
     */
    public void setUserList(List<OAUnSignInfo> userList) {
        this.userList = userList;
    }

    public void setDptList(List<DepartInfo> dptList) {
        this.dptList = dptList;
    }
}
