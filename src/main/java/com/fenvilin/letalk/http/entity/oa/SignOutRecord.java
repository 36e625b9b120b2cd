/*
 * Read-only sign-out record parsed by Gson: the short and full address, the attendance date, the
 * sign-in and sign-out times, a state code and the settlement day. Values come only from JSON, and
 * primitive fields read 0 when keys are missing.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 签退记录
 */
public class SignOutRecord {
    @SerializedName("address")
    private String address;                // 地址
    @SerializedName("fullAddress")
    private String fullAddress;            // 详细地址
    @SerializedName("attendanceDate")
    private long attendanceDate;           // 考勤时间
    @SerializedName("signTime")
    private long signTime;                 // 签到时间
    @SerializedName("signoutTime")
    private long signoutTime;              // 签退时间
    /**
     * The state arrives as a raw int; this class neither defines nor checks its allowed values.
     */
    @SerializedName("state")
    private int state;                     // 状态
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;

    public String getAddress() {
        return address;
    }

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public long getSignTime() {
        return signTime;
    }

    public long getSignoutTime() {
        return signoutTime;
    }

    public int getState() {
        return state;
    }

    public long getAttendanceSettlementDay() {
        return attendanceSettlementDay;
    }

    public String getFullAddress() {
        return fullAddress;
    }
}
