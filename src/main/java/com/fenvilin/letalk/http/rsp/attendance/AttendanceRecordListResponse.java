/*
 * Reads the reply body as a JSON array of AttendanceRecord items; records stays null when the
 * element is null.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 考勤记录最近
 */
public class AttendanceRecordListResponse extends BaseResponse {

    private List<AttendanceRecord> records;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }
        // The body is passed whole to parseList, so it must be the array itself.
        records = JsonParser.parseList(jsonElement, AttendanceRecord.class);
    }

    public List<AttendanceRecord> getRecords() {
        return records;
    }
}
