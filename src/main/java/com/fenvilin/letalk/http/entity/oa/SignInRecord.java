/*
 * Read-only attendance record filled by Gson: the date, the sign-in and sign-out times, the shift
 * time, the full address, a nature code and the settlement day. Missing numeric keys leave 0, and
 * there are no setters.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 考勤记录
 */
public class SignInRecord {
    @SerializedName("attendanceDate")
    private long attendanceDate;              // 考勤日期
    @SerializedName("fullAddress")
    private String fullAddress;               // 详细地址
    @SerializedName("shiftsTime")
    private long shiftsTime;                  // 上班时间
    /**
     * The JSON key is spelled siginAttendanceNature and has to match the payload exactly. This
     * class does not interpret its int values.
     */
    @SerializedName("siginAttendanceNature")
    private int siginAttendanceNature;        // 考勤性质
    @SerializedName("signTime")
    private long signTime;                    // 签到时间
    @SerializedName("signoutTime")
    private long signoutTime;                 // 签退时间
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;     // 考勤结算日

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public long getShiftsTime() {
        return shiftsTime;
    }

    public int getSiginAttendanceNature() {
        return siginAttendanceNature;
    }

    public long getSignTime() {
        return signTime;
    }

    public long getSignoutTime() {
        return signoutTime;
    }

    public long getAttendanceSettlementDay() {
        return attendanceSettlementDay;
    }
}
