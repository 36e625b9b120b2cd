/*
 * Read-only pair parsed by Gson: an attendance date and its workDay count, both 0 when the keys
 * are missing.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 出勤天数
 */
public class WorkDayInfo {
    @SerializedName("attendanceDate")
    private long attendanceDate;               // 考勤日期
    @SerializedName("workDay")
    private int workDay;                       // 出勤次数

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public int getWorkDay() {
        return workDay;
    }
}
