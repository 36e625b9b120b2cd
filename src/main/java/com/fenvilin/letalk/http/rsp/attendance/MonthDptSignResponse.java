/*
 * Turns a department's monthly attendance JSON into a month string, a department id and five lists
 * of MonthDptSignInfo, one per category. Each key is read only when present, and each list only
 * when its value is a JSON array. A missing or non-array list keeps its earlier value, which is
 * null on a new instance. parseJson has to run before the list getters return data.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * Function: 部门打卡信息详情
 */

public class MonthDptSignResponse extends BaseResponse {

    /**
     * Filled from the JSON month string, but no getter here exposes it.
     */
    private String month;
    /**
     * Stays 0 when the JSON has no dptId key.
     */
    private long dptId;

    //旷工列表
    private List<MonthDptSignInfo> absenteeismList;

    //迟到列表
    private List<MonthDptSignInfo> lateList;

    //早退列表
    private List<MonthDptSignInfo> leaveEarlyList;

    //缺失列表
    private List<MonthDptSignInfo> missingList;

    //外勤列表
    private List<MonthDptSignInfo> outWorkList;


    @Override
    public void parseJson(JsonElement jsonElement) {
        // A null or JSON-null element is logged, and the method returns without touching any
        // field.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("MonthDptSignInfo", "parseJson, jsonElement is illegal!");
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null) {
            // getAsString stores the month exactly as sent, and no format is checked here.
            if (jsonObject.has("month")) {
                month = jsonObject.get("month").getAsString();
            }
            if (jsonObject.has("dptId")) {
                dptId = jsonObject.get("dptId").getAsLong();
            }

            // The isJsonArray test skips a non-array value instead of converting it, so each of
            // the five lists is decided by its own key alone.
            if (jsonObject.has("absenteeismList") && jsonObject.get("absenteeismList").isJsonArray()) {
                absenteeismList = JsonParser.parseList(jsonObject.get("absenteeismList"), MonthDptSignInfo.class);
            }

            if (jsonObject.has("lateList") && jsonObject.get("lateList").isJsonArray()) {
                lateList = JsonParser.parseList(jsonObject.get("lateList"), MonthDptSignInfo.class);
            }

            if (jsonObject.has("leaveEarlyList") && jsonObject.get("leaveEarlyList").isJsonArray()) {
                leaveEarlyList = JsonParser.parseList(jsonObject.get("leaveEarlyList"), MonthDptSignInfo.class);
            }

            if (jsonObject.has("missingList") && jsonObject.get("missingList").isJsonArray()) {
                missingList = JsonParser.parseList(jsonObject.get("missingList"), MonthDptSignInfo.class);
            }

            if (jsonObject.has("outWorkList") && jsonObject.get("outWorkList").isJsonArray()) {
                outWorkList = JsonParser.parseList(jsonObject.get("outWorkList"), MonthDptSignInfo.class);
            }

        }
    }

    /**
     * Null when no parse so far has found an absenteeismList array.
     */
    public List<MonthDptSignInfo> getAbsenteeismList() {
        return absenteeismList;
    }

    public List<MonthDptSignInfo> getLateList() {
        return lateList;
    }

    public List<MonthDptSignInfo> getLeaveEarlyList() {
        return leaveEarlyList;
    }

    public List<MonthDptSignInfo> getMissingList() {
        return missingList;
    }

    public List<MonthDptSignInfo> getOutWorkList() {
        return outWorkList;
    }
}
