/*
 * Maps the whole reply body onto one AttendanceRule through JsonParser.parseObject, and logs the
 * null case and the parsed result through Debugger.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRule;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 打卡设备信息
 */
public class AttendanceInfoResponse extends BaseResponse {

    private AttendanceRule attendanceInfo;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Only a Java null stops here; any other element, a JSON null included, goes on to
        // parseObject.
        if (jsonElement == null) {
            Debugger.d("AttendanceResponse", "jsonElement is null");
            return;
        }
        attendanceInfo = JsonParser.parseObject(jsonElement, AttendanceRule.class);
        Debugger.d("AttendanceResponse", "mInfo:" + attendanceInfo);
    }

    public AttendanceRule getAttendanceInfo() {
        return attendanceInfo;
    }
}
