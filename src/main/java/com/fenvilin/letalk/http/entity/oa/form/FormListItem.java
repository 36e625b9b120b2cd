/*
 * Adapts a form list entry from JSON to the FormItem accessors, renaming keys on the way:
 * formLogoUrl feeds getLogoUrl, formName feeds getTemplateName and createDate feeds
 * getAddDatetime.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.JsonParser;

import java.util.List;

public class FormListItem extends FormItem {

    @SerializedName(value = "formLogoUrl")
    private String formLogoUrl;
    @SerializedName(value = "createDate")
    private long createDate;
    @SerializedName(value = "rowId")
    private int rowId;
    @SerializedName(value = "formName")
    private String formName;
    @SerializedName(value = "shortContent")
    private String shortContent;
    @SerializedName(value = "wfMemo")
    private String wfMemo;
    @SerializedName(value = "wfState")
    private int wfState;

    @Override public int getWfState() {
        return wfState;
    }

    /**
     * The int rowId widens to the long this override returns.
     */
    @Override public long getRowId() {
        return rowId;
    }

    @Override public String getLogoUrl() {
        return formLogoUrl;
    }

    /**
     * shortContent holds JSON as text; it is parsed again on every call, and null or empty text
     * yields null rather than an empty list, so callers check for null.
     */
    @Override public List<FormLabel> getFormLabels() {
        return TextUtils.isEmpty(shortContent) ? null : JsonParser.parseListFromJson(shortContent, FormLabel.class);
    }

    @Override public String getTemplateName() {
        return formName;
    }

    @Override public String getWfMemo() {
        return wfMemo;
    }

    @Override public long getAddDatetime() {
        return createDate;
    }
}
