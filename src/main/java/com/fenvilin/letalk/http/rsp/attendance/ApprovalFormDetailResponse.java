/*
 * Turns an approval-form detail reply into the form's widget list, its approval log records and a
 * few scalar fields. parseJson reads each key only when it is present, so a missing key leaves its
 * field null or 0. The widget list comes from a JSON string nested inside the object, while the
 * log list is read directly as a JSON array. The getters hand back whatever parseJson stored, so
 * they are meaningful only after it has run.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.ApproveRecord;
import com.fenvilin.letalk.http.entity.oa.form.WidgetInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

public class ApprovalFormDetailResponse extends BaseResponse {

    /**
     * 审批流程
     */
    private List<ApproveRecord> approveLogs;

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
     * 流程备注
     */
    private String wfMemo;

    /**
     * 流水号
     */
    private String serialSn;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // A JSON null literal has the text null, so this check stops both it and a Java null,
        // leaving every field at its default.
        if (jsonElement == null || jsonElement.toString().equals("null")) return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) return;
        if(jsonObject.has("formContent")){
            // formContent holds JSON text as a string rather than an array, so it is unwrapped
            // with getAsString and then parsed a second time into WidgetInfo items.
            widgets = JsonParser.parseListFromJson(jsonObject.get("formContent").getAsString(), WidgetInfo.class);
        }
        if(jsonObject.has("approveLogList")){
            approveLogs = JsonParser.parseList(jsonObject.get("approveLogList"), ApproveRecord.class);
        }
        if(jsonObject.has("formId"))formId = jsonObject.get("formId").getAsString();
        if(jsonObject.has("formName"))formName = jsonObject.get("formName").getAsString();
        if(jsonObject.has("wfState"))wfState = jsonObject.get("wfState").getAsInt();
        if(jsonObject.has("wfMemo"))wfMemo = jsonObject.get("wfMemo").getAsString();
        if(jsonObject.has("serailSn"))serialSn = jsonObject.get("serailSn").getAsString();
    }

    public String getSerialSn() {
        return serialSn;
    }

    public int getWfState() {
        return wfState;
    }

    public List<ApproveRecord> getApproveLogs(){
        return approveLogs;
    }

    public List<WidgetInfo> getWidgets(){
        return widgets;
    }

    public String getFormName() {
        return formName;
    }

    public String getFormId() {
        return formId;
    }
}
