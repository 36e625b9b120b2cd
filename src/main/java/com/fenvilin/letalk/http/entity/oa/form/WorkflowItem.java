/*
 * Adapts a workflow list entry from JSON to the FormItem accessors; unlike FormListItem its keys
 * already match the accessor names (logoUrl, templateName, addDatetime).
 */
package com.fenvilin.letalk.http.entity.oa.form;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.JsonParser;

import java.util.List;

public class WorkflowItem extends FormItem {

    @SerializedName(value = "logoUrl")
    private String logoUrl;
    @SerializedName(value = "addDatetime")
    private long addDatetime;
    @SerializedName(value = "rowId")
    private int rowId;
    @SerializedName(value = "templateName")
    private String templateName;
    @SerializedName(value = "shortContent")
    private String shortContent;
    @SerializedName(value = "wfMemo")
    private String wfMemo;
    @SerializedName(value = "wfState")
    private int wfState;

    @Override public String getLogoUrl() {
        return logoUrl;
    }

    @Override public String getTemplateName() {
        return templateName;
    }

    /**
     * shortContent is JSON text parsed anew on each call; null or empty text gives null, not an
     * empty list, so callers check for null.
     */
    @Override public List<FormLabel> getFormLabels() {
        return TextUtils.isEmpty(shortContent) ? null : JsonParser.parseListFromJson(shortContent, FormLabel.class);
    }

    @Override public String getWfMemo() {
        return wfMemo;
    }

    /**
     * wfState is returned as parsed and is 0 when the key is absent.
     */
    @Override public int getWfState() {
        return wfState;
    }

    /**
     * Widens the int rowId to a long.
     */
    @Override public long getRowId() {
        return rowId;
    }

    @Override public long getAddDatetime() {
        return addDatetime;
    }
}
