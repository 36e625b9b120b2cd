/*
 * Sends userId and homeworkDtlId to the homework service's upHwFileInfoForRecordPlay method and
 * reads back whether the reply flags an incentive. Call setIds before sending, or both ids go out
 * as -1.
 */
package com.fenvilin.player.strongclasslib.homework.submit;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.homework.HomeworkRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class HomeworkFileInfoRequest extends HomeworkRequest {

    private long userId = -1, homeworkDtlId = -1;
    private boolean incentive;

    @Override
    protected String getMethod() {
        return "upHwFileInfoForRecordPlay";
    }

    /**
     * Both arguments must be non-null, since they unbox into long fields and a null throws
     * NullPointerException.
     */
    public HomeworkFileInfoRequest setIds(Long userId, Long homeworkDtlId) {
        this.userId = userId;
        this.homeworkDtlId = homeworkDtlId;

        return this;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("homeworkDtlId", homeworkDtlId);

        return body;
    }

    @Override
    protected void parseData(String result) {
        super.parseData(result);

        JsonObject json = JsonUtils.parseJsonObject(result);
        // A missing key leaves incentive at its current value, which is false on a fresh request;
        // a value Gson cannot read as a boolean, such as an object, is caught and gives false.
        if (json.has("isIncentive")) {
            try {
                incentive = json.get("isIncentive").getAsBoolean();
            } catch (Exception e) {
                incentive = false;
            }
        }
    }

    public boolean isIncentive() {
        return this.incentive;
    }
}
