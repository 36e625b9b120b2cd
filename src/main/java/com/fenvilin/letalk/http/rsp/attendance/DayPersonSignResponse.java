/*
 * Reads one page of a person's daily attendance records from a JSON object into paging counters
 * and a list of AttendanceDetail, then fills each record's image list from a JSON string kept in
 * one of its text fields. parseJson must run before the getters return anything but defaults:
 * counters stay 0 and the list stays null when their keys are missing. Which text field holds the
 * image JSON depends on whether the record has a sign-out.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.AttendanceDetail;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * Function: 获取个人日考勤信息
 */

public class DayPersonSignResponse extends BaseResponse {
    //总页数
    private int totalPage;
    //每页显示的条数
    private int pageSize;
    //当前是第几页
    private int curPage;
    /**
     * Replaced as a whole by each parseJson call that finds a dataList array, and left as it was
     * otherwise.
     */
    private List<AttendanceDetail> dataList;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // A null or JSON-null element is logged and ignored, so every field keeps its earlier
        // value.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("DayPersonSignInfoStatis", "parseJson, jsonElement is illegal!");
            return;
        }
        // Any element that is not an object, such as an array or a primitive, is skipped without a
        // log.
        if (jsonElement instanceof JsonObject) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null)
                return;

            if (jsonObject.has("totalPage")) {
                totalPage = jsonObject.get("totalPage").getAsInt();
            }

            if (jsonObject.has("pageSize")) {
                pageSize = jsonObject.get("pageSize").getAsInt();
            }

            if (jsonObject.has("curPage")) {
                curPage = jsonObject.get("curPage").getAsInt();
            }

            if (jsonObject.has("dataList") && jsonObject.get("dataList").isJsonArray()) {
                dataList = JsonParser.parseList(jsonObject.get("dataList"), AttendanceDetail.class);
                if (dataList != null && dataList.size() > 0) {
                    for (AttendanceDetail dayPersonSignInfo : dataList) {
                        // A record takes the sign-in branch when either its sign-out id or its
                        // sign-out time is 0. For example, id 12 with time 0 still reads the photo
                        // field, and only when both are non-zero is the work-out address field
                        // read instead.
                        if (dayPersonSignInfo.getSignOutId() == 0
                                || dayPersonSignInfo.getSignOutTime() == 0
                                ) {
                            //上班打卡流程
                            if (!TextUtils.isEmpty(dayPersonSignInfo.getPhoto())) {
                                try {
                                    // The regex matches one backslash, so every backslash is
                                    // removed before parsing: [{\"url\":\"a\"}] becomes
                                    // [{"url":"a"}].
                                    dayPersonSignInfo.setImgList(JsonParser.parseListFromJson(dayPersonSignInfo.getPhoto()
                                            .replaceAll("\\\\", ""), SignSubmitImg.class));
                                } catch (Exception e) {
                                    // A string that fails to parse leaves that record's image list
                                    // unchanged, and the loop moves on to the next record.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //下班打卡信息流程
                            if (!TextUtils.isEmpty(dayPersonSignInfo.getWorkOutFullAddress())) {
                                try {
                                    dayPersonSignInfo.setImgList(JsonParser.parseListFromJson
                                            (dayPersonSignInfo.getWorkOutFullAddress().replaceAll("\\\\", ""),
                                                    SignSubmitImg.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null until a parse has seen a dataList array.
     */
    public List<AttendanceDetail> getDataList() {
        return dataList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurPage() {
        return curPage;
    }
}
