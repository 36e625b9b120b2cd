/*
 * Reads the body as a JSON array of WorkflowSummary records; records stays null when the element
 * is null.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.WorkflowSummary;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 我的申请记录
 */
public class FormRecordListResponse extends BaseResponse {

    private List<WorkflowSummary> records;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }
        // The body is passed whole to parseList, so it must be the array itself.
        records = JsonParser.parseList(jsonElement, WorkflowSummary.class);
    }

    public List<WorkflowSummary> getRecords() {
        return records;
    }
}
