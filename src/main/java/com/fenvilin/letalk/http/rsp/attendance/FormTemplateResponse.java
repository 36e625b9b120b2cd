/*
 * Parses a form template reply into WidgetInfo controls and ApprovalStep nodes. The widgets come
 * from formTemplateValue, a JSON string parsed a second time, and the nodes come from the nodeList
 * array.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalStep;
import com.fenvilin.letalk.http.entity.oa.form.WidgetInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * 流程模板获取
 */
public class FormTemplateResponse extends BaseResponse {
    /**
     * parseJson never writes formId, serialSn or formName; these three hold only what the setters
     * put in, and are null before that.
     */
    private String formId;
    private String serialSn;
    private String formName;
    private List<ApprovalStep> nodes;
    private List<WidgetInfo> widgets;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Handles both a Java null and a JSON null literal, whose text is null.
        if (jsonElement == null || jsonElement.toString().equals("null")) return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) return;
        if(jsonObject.has("formTemplateValue")){
            // getAsString unwraps the nested JSON text before parseListFromJson turns it into
            // widgets.
            widgets = JsonParser.parseListFromJson(jsonObject.get("formTemplateValue").getAsString(), WidgetInfo.class);
        }
        if(jsonObject.has("nodeList")){
            nodes = JsonParser.parseList(jsonObject.get("nodeList"), ApprovalStep.class);
        }
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getSerialSn() {
        return serialSn;
    }

    public void setSerialSn(String serialSn) {
        this.serialSn = serialSn;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public List<ApprovalStep> getNodes() {
        return nodes;
    }

    public List<WidgetInfo> getWidgets() {
        return widgets;
    }
}
