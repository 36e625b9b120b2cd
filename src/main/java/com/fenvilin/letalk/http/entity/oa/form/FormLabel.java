/*
 * A title and text pair, parsed from the shortContent JSON string of FormListItem and
 * WorkflowItem.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

public class FormLabel {

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "text")
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
