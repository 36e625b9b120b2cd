/*
 * Describes one shift from JSON: three allowance values kept as longs and the list of attendance
 * time slots, all exposed only through getters.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AttendanceShift {

    @SerializedName("absenteeismLateAllowTime")
    private long absenteeismLateAllowTime;
    @SerializedName("absenteeismLeaveEarlyAllowTime")
    private long absenteeismLeaveEarlyAllowTime;
    @SerializedName("lateAllowTime")
    private long lateAllowTime;
    /**
     * Empty when the key is absent, so looping over getAttendanceTimeList needs no null check in
     * that case; an explicit JSON null still yields null.
     */
    @SerializedName("attendanceTimeList")
    private List<AttendanceTime> attendanceTimeList = new ArrayList<>();

    public List<AttendanceTime> getAttendanceTimeList() {
        return attendanceTimeList;
    }

    public long getAbsenteeismLateAllowTime() {
        return absenteeismLateAllowTime;
    }

    public long getAbsenteeismLeaveEarlyAllowTime() {
        return absenteeismLeaveEarlyAllowTime;
    }

    public long getLateAllowTime() {
        return lateAllowTime;
    }
}
