package com.fenvilin.letalk.http.entity.affiche;

import com.google.gson.annotations.SerializedName;

/**
 * One paragraph of a notice's content, in order of its index.
 */
public class MessageUnitInfo {

    @SerializedName("index")
    private int index;

    @SerializedName("text")
    private String text;

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
