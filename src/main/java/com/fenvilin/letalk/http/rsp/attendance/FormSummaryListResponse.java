/*
 * Reads the body as a JSON array of ApprovalNode entries, returned by getSummaries.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalNode;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 审批人信息列表
 */
public class FormSummaryListResponse extends BaseResponse {
    private List<ApprovalNode> summaries;
    @Override
    public void parseJson(JsonElement jsonElement) {
        if (null != jsonElement) {
            // Only a Java null is skipped, and summaries stays null in that case.
            summaries = JsonParser.parseList(jsonElement, ApprovalNode.class);
        }
    }

    public List<ApprovalNode> getSummaries() {
        return summaries;
    }
}
