/*
 * Parses one person's attendance for a day: the day, the user id, the shift time list and the list
 * of AttendanceInfo sign records. After signList is parsed, each record is stamped with the
 * top-level lekeUserId. When a record carries a photo string, that string is parsed again into
 * SignSubmitImg items stored on the record. Only a JSON object body is read; anything else leaves
 * all fields at their defaults.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.AttendanceInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.entity.oa.TimeTypeInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 个人考勤日历
 */
public class DayPersonSignInfoResponse extends BaseResponse {


    /**
     * 统计天
     */
    private String day;

    /**
     * 当前用户id
     */
    private long lekeUserId;

    /**
     * 班次信息
     */
    private List<TimeTypeInfo> attendanceTimes;

    /**
     * 当前展示的班次
     */
    private List<AttendanceInfo> signList;


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("DayPersonSignInfoStatis", "parseJson, jsonElement is illegal!");
            return;
        }
        // A non-object body such as an array is skipped silently rather than making
        // getAsJsonObject throw.
        if (jsonElement instanceof JsonObject) {

            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null) return;


            if (jsonObject.has("day")) {
                day = jsonObject.get("day").getAsString();
            }


            if (jsonObject.has("lekeUserId")) {
                lekeUserId = jsonObject.get("lekeUserId").getAsLong();
            }

            if (jsonObject.has("attendanceTimeList") && jsonObject.get("attendanceTimeList").isJsonArray()) {
                attendanceTimes = JsonParser.parseList(jsonObject.get("attendanceTimeList"), TimeTypeInfo.class);
            }


            if (jsonObject.has("signList") && jsonObject.get("signList").isJsonArray()) {
                signList = JsonParser.parseList(jsonObject.get("signList"), AttendanceInfo.class);
                if (signList != null && signList.size() > 0) {
                    for (AttendanceInfo info : signList) {
                        // lekeUserId is read above this loop, so every record gets the parsed id;
                        // a body without lekeUserId stamps 0 on each record.
                        info.setLekeUserId(lekeUserId);
                        if (!TextUtils.isEmpty(info.getPhoto())) {
                            try {
                                // All backslashes are removed from the photo string before it is
                                // parsed as a JSON list of SignSubmitImg; a failure is caught per
                                // record, so the loop goes on to the next one.
                                info.setAttendanceItems(JsonParser.parseListFromJson(info.getPhoto().replaceAll("\\\\", ""), SignSubmitImg.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public List<TimeTypeInfo> getAttendanceTimes() {
        return attendanceTimes;
    }


    public List<AttendanceInfo> getSignList() {
        return signList;
    }


}
