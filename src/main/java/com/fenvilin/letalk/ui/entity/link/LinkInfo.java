/*
 * Describes a link with a title, detail text, url and an int type, filled by Gson from the JSON
 * keys of the same names or through setters.
 */
package com.fenvilin.letalk.ui.entity.link;

import com.google.gson.annotations.SerializedName;

public class LinkInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("detail")
    private String detail;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private int type;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
