/*
 * Read-only attendance entry that Gson parses from JSON: the attendance date, the scheduled shift
 * time, the actual sign time and the settlement day. It has getters and no setters, so every value
 * comes from the payload.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

public class AttendanceTimeInfo {
    @SerializedName("attendanceDate")
    private long attendanceDate;               // 考勤日期
    @SerializedName("shiftsTime")
    private long shiftsTime;                   // 上班时间
    @SerializedName("signTime")
    private long signTime;                     // 签到时间
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;      // 考勤结算日

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public long getShiftsTime() {
        return shiftsTime;
    }

    public long getSignTime() {
        return signTime;
    }

    public long getAttendanceSettlementDay() {
        return attendanceSettlementDay;
    }
}
