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

    /** Text size in sp; 0 keeps the view's size. */
    @SerializedName("size")
    private int size;

    /** Text colour such as "#FF6666"; empty keeps the view's colour. */
    @SerializedName("color")
    private String color;

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
