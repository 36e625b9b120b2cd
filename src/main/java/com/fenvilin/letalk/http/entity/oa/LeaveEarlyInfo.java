/*
 * Read-only early-leave entry that Gson fills from JSON: the attendance date, the shift time, the
 * sign time, the settlement day and the number of minutes left early. It has no setters, and
 * missing keys leave the fields at 0.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 早退记录
 */
public class LeaveEarlyInfo {
    @SerializedName("attendanceDate")
    private long attendanceDate;               // 考勤日期
    @SerializedName("leaveEarlyMinute")
    private int leaveEarlyMinute;              // 早退分钟数
    @SerializedName("shiftsTime")
    private long shiftsTime;                   // 上班时间
    @SerializedName("signTime")
    private long signTime;                     // 签到时间
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;      // 考勤结算日

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public int getLeaveEarlyMinute() {
        return leaveEarlyMinute;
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
