/*
 * Maps the reply body onto one AttendanceRecord; with a null element the record stays null and
 * getAttendanceRecord returns null.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 考勤状态
 */
public class AttendanceRecordResponse extends BaseResponse {

    private AttendanceRecord attendanceRecord;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }
        // The element is passed whole to parseObject, so the body must be the record object
        // itself.
        attendanceRecord = JsonParser.parseObject(jsonElement, AttendanceRecord.class);
    }

    public AttendanceRecord getAttendanceRecord() {
        return attendanceRecord;
    }
}
