/*
 * Parses one person's monthly attendance summary: a duty day count, user and organisation ids, the
 * month, and six lists that each map to their own entity type. Every key is optional. A missing
 * scalar keeps 0 or null, and a list whose value is missing or not an array keeps its earlier
 * value. The getters expose the duty days and the six lists, so parseJson has to run first for
 * them to hold data.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.AttendanceTimeInfo;
import com.fenvilin.letalk.http.entity.oa.LateSignInfo;
import com.fenvilin.letalk.http.entity.oa.LeaveEarlyInfo;
import com.fenvilin.letalk.http.entity.oa.SignInRecord;
import com.fenvilin.letalk.http.entity.oa.SignOutRecord;
import com.fenvilin.letalk.http.entity.oa.WorkDayInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * Function: 获取个人月考勤信息
 */

public class MonthPersonSignStatResponse extends BaseResponse {
    /**
     * Defaults to 0, so a response without dutyDays reads the same as one that reports zero days.
     */
    private int dutyDays;
    /**
     * This field and the two below are filled from the JSON, but this class has no getter for
     * them.
     */
    private long lekeUserId;
    private long orgId;
    private String month;

    //旷工列表
    private List<AttendanceTimeInfo> absenteeismList;

    //迟到列表
    private List<LateSignInfo> lateList;

    //早退列表
    private List<LeaveEarlyInfo> leaveEarlyList;

    //缺失列表
    private List<SignInRecord> missingList;

    //外勤列表
    private List<SignOutRecord> outWorkList;

    //工休日信息
    private List<WorkDayInfo> workList;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // A null or JSON-null element is logged, and the method returns before any field changes.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("MonthPersonSignInfoStat", "parseJson, jsonElement is illegal!");
            return;
        }
        // There is no instanceof check here, so a non-object element makes Gson's getAsJsonObject
        // throw IllegalStateException out of parseJson.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null) {
            // A present key whose value Gson cannot convert, such as a non-numeric string, makes
            // these scalar reads throw, and nothing here catches that.
            if (jsonObject.has("dutyDays")) {
                dutyDays = jsonObject.get("dutyDays").getAsInt();
            }
            if (jsonObject.has("lekeUserId")) {
                lekeUserId = jsonObject.get("lekeUserId").getAsLong();
            }
            if (jsonObject.has("orgId")) {
                orgId = jsonObject.get("orgId").getAsLong();
            }
            if (jsonObject.has("month")) {
                month = jsonObject.get("month").getAsString();
            }

            // The element class differs for each list. For example, missingList becomes
            // SignInRecord and outWorkList becomes SignOutRecord, so each key must stay paired
            // with its own class.
            if (jsonObject.has("absenteeismList") && jsonObject.get("absenteeismList").isJsonArray()) {
                absenteeismList = JsonParser.parseList(jsonObject.get("absenteeismList"), AttendanceTimeInfo.class);
            }

            if (jsonObject.has("lateList") && jsonObject.get("lateList").isJsonArray()) {
                lateList = JsonParser.parseList(jsonObject.get("lateList"), LateSignInfo.class);
            }

            if (jsonObject.has("leaveEarlyList") && jsonObject.get("leaveEarlyList").isJsonArray()) {
                leaveEarlyList = JsonParser.parseList(jsonObject.get("leaveEarlyList"), LeaveEarlyInfo.class);
            }

            if (jsonObject.has("missingList") && jsonObject.get("missingList").isJsonArray()) {
                missingList = JsonParser.parseList(jsonObject.get("missingList"), SignInRecord.class);
            }

            if (jsonObject.has("outWorkList") && jsonObject.get("outWorkList").isJsonArray()) {
                outWorkList = JsonParser.parseList(jsonObject.get("outWorkList"), SignOutRecord.class);
            }

            if (jsonObject.has("workList") && jsonObject.get("workList").isJsonArray()) {
                workList = JsonParser.parseList(jsonObject.get("workList"), WorkDayInfo.class);
            }
        }
    }

    /**
     * Returns 0 both before any parse and when dutyDays was absent.
     */
    public int getDutyDays() {
        return dutyDays;
    }

    public List<AttendanceTimeInfo> getAbsenteeismList() {
        return absenteeismList;
    }

    public List<LateSignInfo> getLateList() {
        return lateList;
    }

    public List<LeaveEarlyInfo> getLeaveEarlyList() {
        return leaveEarlyList;
    }

    public List<SignInRecord> getMissingList() {
        return missingList;
    }

    public List<SignOutRecord> getOutWorkList() {
        return outWorkList;
    }

    /**
     * Null until a parse sees a workList array.
     */
    public List<WorkDayInfo> getWorkList() {
        return workList;
    }
}
