/*
 * A named group of form templates read from JSON.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FormGroup {

    @SerializedName(value = "groupId")
    private int groupId;
    @SerializedName(value = "groupName")
    private String groupName;

    /**
     * Defaults to an empty list so getFormList returns non-null when the key is absent; an
     * explicit JSON null still gives null.
     */
    @SerializedName(value = "formList")
    private List<FormTemplate> formList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<FormTemplate> getFormList() {
        return formList;
    }
}
