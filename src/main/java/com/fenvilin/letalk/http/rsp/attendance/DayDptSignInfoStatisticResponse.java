/*
 * Parses one day's attendance statistics for a department: the day, department id, head count,
 * pending-approval count and a set of DayDptSignInfo lists, one per status key in the body.
 * parseJson checks each key on its own and parses a list only when its value is a JSON array. An
 * absent key, a null value or a non-array value therefore leaves that list null rather than empty.
 * Callers reading any list getter must handle null as well as an empty list.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 分部门人员考勤统计
 */
public class DayDptSignInfoStatisticResponse extends BaseResponse {

    /**
     * 统计-那天
     */
    private String day;

    /**
     * 统计-部门id
     */
    private long dptId;

    /**
     * 统计-部门总数
     */
    private int dptUserCount;

    /**
     * 旷工
     */
    private List<DayDptSignInfo> absenteeismList;

    /**
     * 全部人员
     */
    private List<DayDptSignInfo> allList;

    /**
     * 迟到
     */
    private List<DayDptSignInfo> lateList;

    /**
     * 早退
     */
    private List<DayDptSignInfo> leaveEarlyList;

    /**
     * 缺卡
     */
    private List<DayDptSignInfo> missingList;

    /**
     * 正常
     */
    private List<DayDptSignInfo> normalList;

    /**
     * 出勤
     */
    private List<DayDptSignInfo> outWorkList;

    /**
     * 待审批数量
     */
    private int pendingApprovalCount;

    /**
     * 未打卡业务类
     */
    private List<DayDptSignInfo> unClockAbsenteeismList;
    /**
     * Filled from the unClockList key; stays null unless the body holds an array under that key.
     */
    private List<DayDptSignInfo> unClockList;
    /**
     * Filled from the unClockMissingList key; stays null unless the body holds an array under that
     * key.
     */
    private List<DayDptSignInfo> unClockMissingList;


    @Override
    public void parseJson(JsonElement jsonElement) {
        // isJsonNull catches a JSON null literal as well as a missing element; both are logged as
        // errors and leave every field at its default.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("DayDptSignInfoStatistic", "parseJson, jsonElement is illegal!");
            return;
        }
        // getAsJsonObject throws IllegalStateException for an array or primitive body, so only an
        // object body reaches the key checks.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("day")) {
            day = jsonObject.get("day").getAsString();
        }

        if (jsonObject.has("dptId")) {
            // getAsLong throws if dptId is not a number, and because the keys are read in order,
            // every field after this one would then stay unparsed.
            dptId = jsonObject.get("dptId").getAsLong();
        }

        if (jsonObject.has("dptUserCount")) {
            // With no dptUserCount key the count stays 0, the same value an empty department would
            // give.
            dptUserCount = jsonObject.get("dptUserCount").getAsInt();
        }

        // The isJsonArray guard skips a null or object value under absenteeismList instead of
        // handing it to parseList; the same guard repeats for each list key below.
        if (jsonObject.has("absenteeismList") && jsonObject.get("absenteeismList").isJsonArray()) {
            absenteeismList = JsonParser.parseList(jsonObject.get("absenteeismList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("allList") && jsonObject.get("allList").isJsonArray()) {
            allList = JsonParser.parseList(jsonObject.get("allList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("lateList") && jsonObject.get("lateList").isJsonArray()) {
            lateList = JsonParser.parseList(jsonObject.get("lateList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("leaveEarlyList") && jsonObject.get("leaveEarlyList").isJsonArray()) {
            leaveEarlyList = JsonParser.parseList(jsonObject.get("leaveEarlyList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("missingList") && jsonObject.get("missingList").isJsonArray()) {
            missingList = JsonParser.parseList(jsonObject.get("missingList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("normalList") && jsonObject.get("normalList").isJsonArray()) {
            normalList = JsonParser.parseList(jsonObject.get("normalList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("outWorkList") && jsonObject.get("outWorkList").isJsonArray()) {
            outWorkList = JsonParser.parseList(jsonObject.get("outWorkList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("unClockAbsenteeismList") && jsonObject.get("unClockAbsenteeismList").isJsonArray()) {
            unClockAbsenteeismList = JsonParser.parseList(jsonObject.get("unClockAbsenteeismList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("unClockList") && jsonObject.get("unClockList").isJsonArray()) {
            unClockList = JsonParser.parseList(jsonObject.get("unClockList"), DayDptSignInfo.class);
        }

        if (jsonObject.has("unClockMissingList") && jsonObject.get("unClockMissingList").isJsonArray()) {
            unClockMissingList = JsonParser.parseList(jsonObject.get("unClockMissingList"), DayDptSignInfo.class);
        }

        // pendingApprovalCount is read last, so an exception from any earlier key leaves it at 0.
        if (jsonObject.has("pendingApprovalCount")) {
            pendingApprovalCount = jsonObject.get("pendingApprovalCount").getAsInt();
        }

    }


    public int getDptUserCount() {
        return dptUserCount;
    }

    public List<DayDptSignInfo> getAbsenteeismList() {
        return absenteeismList;
    }

    /**
     * Returns the stored list itself, or null when allList was absent or not an array.
     */
    public List<DayDptSignInfo> getAllList() {
        return allList;
    }

    public List<DayDptSignInfo> getLateList() {
        return lateList;
    }

    public List<DayDptSignInfo> getLeaveEarlyList() {
        return leaveEarlyList;
    }

    public List<DayDptSignInfo> getMissingList() {
        return missingList;
    }

    public List<DayDptSignInfo> getNormalList() {
        return normalList;
    }

    public List<DayDptSignInfo> getOutWorkList() {
        return outWorkList;
    }

    public int getPendingApprovalCount() {
        return pendingApprovalCount;
    }

    public List<DayDptSignInfo> getUnClockAbsenteeismList() {
        return unClockAbsenteeismList;
    }

    public List<DayDptSignInfo> getUnClockList() {
        return unClockList;
    }

    public List<DayDptSignInfo> getUnClockMissingList() {
        return unClockMissingList;
    }
}
