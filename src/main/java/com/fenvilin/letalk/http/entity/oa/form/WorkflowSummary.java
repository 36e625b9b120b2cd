/*
 * A read-only summary of one workflow from JSON: when it was added, its template name and logo,
 * its memo, its state and a serial number.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

public class WorkflowSummary {

    @SerializedName(value = "addDatetime")
    private long addDatetime;
    @SerializedName(value = "logoUrl")
    private String logoUrl;
    @SerializedName(value = "templateName")
    private String templateName;
    @SerializedName(value = "wfMemo")
    private String wfMemo;
    @SerializedName(value = "wfState")
    private int wfState;
    /**
     * serialSn is a long, so it is not held to int range like the int rowId fields elsewhere in
     * this package.
     */
    @SerializedName(value = "serialSn")
    private long serialSn;

    public long getAddDatetime() {
        return addDatetime;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getWfMemo() {
        return wfMemo;
    }

    public int getWfState() {
        return wfState;
    }

    public long getSerialSn() {
        return serialSn;
    }
}
