package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

/**
 * One filled-in value of a form (a widget's title and its text), sent as the form's short
 * content (the FormLabel the lists read back).
 */
public class FormDraft {

    @SerializedName("title")
    private String name;
    @SerializedName("text")
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
