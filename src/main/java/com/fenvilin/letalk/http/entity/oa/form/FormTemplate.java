/*
 * A form template entry from JSON with id, name and logo, tagged as type 2 for lists that mix it
 * with TextFormItem.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

public class FormTemplate extends FormItem2{

    @SerializedName(value = "logoUrl")
    private String logoUrl;
    @SerializedName(value = "templateId")
    private int templateId;
    @SerializedName(value = "templateName")
    private String templateName;

    public int getTemplateId() {
        return templateId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * 2 is the tag for this subclass; TextFormItem uses 1.
     */
    @Override public int getType() {
        return 2;
    }
}
