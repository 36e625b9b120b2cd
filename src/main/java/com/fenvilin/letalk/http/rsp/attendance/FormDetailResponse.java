/*
 * Turns a workflow form detail reply into its widget list, its approval-step list and scalar
 * fields such as form id, name, state, memo, serial number and row id. Each key is read only when
 * present, so a missing key leaves its field null or 0. The widgets come from a JSON string parsed
 * a second time, while the steps are read directly as an array.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalStep;
import com.fenvilin.letalk.http.entity.oa.form.WidgetInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

public class FormDetailResponse extends BaseResponse {

    /**
     * 审批流程
     */
    private List<ApprovalStep> nodes;

    /**
     * 工作流控件
     */
    private List<WidgetInfo> widgets;

    /**
     *  流程模板id
     */
    private String formId;

    /**
     * 流程模板名称
     */
    private String formName;

    /**
     * 流程状态
     */
    private int wfState;

    /**
     * 工作流ID
     */
    private String rowId;

    /**
     * 流程备注
     */
    private String wfMemo;

    /**
     * 流水号
     */
    private String serialSn;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Both a Java null and a JSON null literal, whose text is null, end parsing with all
        // fields at their defaults.
        if (jsonElement == null || jsonElement.toString().equals("null")) return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) return;
        if(jsonObject.has("formContent")){
            // formContent is a string containing JSON, so getAsString unwraps it and
            // parseListFromJson parses it again; a non-string value here would throw.
            widgets = JsonParser.parseListFromJson(jsonObject.get("formContent").getAsString(), WidgetInfo.class);
        }
        if(jsonObject.has("nodeUserList")){
            // nodeUserList, unlike formContent, is parsed directly as a JSON array of
            // ApprovalStep.
            nodes = JsonParser.parseList(jsonObject.get("nodeUserList"), ApprovalStep.class);
        }
        if(jsonObject.has("formId"))formId = jsonObject.get("formId").getAsString();
        if(jsonObject.has("formName"))formName = jsonObject.get("formName").getAsString();
        if(jsonObject.has("wfState"))wfState = jsonObject.get("wfState").getAsInt();
        if(jsonObject.has("wfMemo"))wfMemo = jsonObject.get("wfMemo").getAsString();
        if(jsonObject.has("serailSn"))serialSn = jsonObject.get("serailSn").getAsString();
        if(jsonObject.has("rowId"))rowId = jsonObject.get("rowId").getAsString();
    }


    public List<ApprovalStep> getNodes(){
        return nodes;
    }

    public List<WidgetInfo> getWidgets(){
        return widgets;
    }
}
