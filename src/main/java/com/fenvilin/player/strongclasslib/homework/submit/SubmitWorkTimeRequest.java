/*
 * Reports time spent on a homework to the homework service's submitWorkTime method, sending the
 * three longs passed to setWorkTime. If setWorkTime is never called, all three go out as 0; this
 * class reads no fields from the reply.
 */
package com.fenvilin.player.strongclasslib.homework.submit;

import com.fenvilin.player.strongclasslib.homework.HomeworkRequest;

import java.util.HashMap;

public class SubmitWorkTimeRequest extends HomeworkRequest {

    private long homeworkId;
    private long homeworkDtlId;
    private long usedTime;

    @Override
    protected String getMethod() {
        return "submitWorkTime";
    }

    public SubmitWorkTimeRequest setWorkTime(long homeworkId, long homeworkDtlId, long usedTime) {
        this.homeworkId = homeworkId;
        this.homeworkDtlId = homeworkDtlId;
        this.usedTime = usedTime;

        return this;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        params.put("homeworkDtlId", homeworkDtlId);
        params.put("usedTime", usedTime);
        return params;
    }

}
