/*
 * Reads one user's id, a month and the days of that month that had attendance anomalies from a
 * JSON object. Only the day list has a getter, and it stays null until a parse finds an array
 * under the key abnormaDayList.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * Function: 获取个人月考勤异常信息
 */

public class MonthPersonSignAbnormalResponse extends BaseResponse {
    private long lekeUserId;
    private String month;
    //有异常的日期
    private List<Integer> abnormalDays;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            Debugger.e("MonthPersonSignInfoAbnormalResponse", "parseJson, jsonElement is illegal!");
            return;
        }

        // Elements that are not objects are dropped without a log, while null and JSON null are
        // logged.
        if (jsonElement instanceof JsonObject) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null)
                return;
            if (jsonObject.has("lekeUserId")) {
                lekeUserId = jsonObject.get("lekeUserId").getAsLong();
            }
            if (jsonObject.has("month")) {
                month = jsonObject.get("month").getAsString();
            }
            // The key is matched exactly as spelled here, and its values are converted to Integer
            // day numbers.
            if (jsonObject.has("abnormaDayList") && jsonObject.get("abnormaDayList").isJsonArray()) {
                abnormalDays = JsonParser.parseList(jsonObject.get("abnormaDayList"), Integer.class);
            }

        }
    }

    public List<Integer> getAbnormalDays() {
        return abnormalDays;
    }
}
