/*
 * A banner entry: Gson fills the image address and the click link from "img" and "link", while
 * bitmap is a runtime-only slot that Gson skips in both directions.
 */
package com.fenvilin.letalk.http.entity.setting;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingBanner {

    /**
     * 图片资源的路径
     */
    @Expose
    @SerializedName(value = "img")
    public String imageUrl;

    /**
     * 点击跳转的地址（可点击）
     */
    @Expose
    @SerializedName(value = "link")
    public String link;

    @Expose(deserialize = false, serialize = false)
    public Bitmap bitmap;
}
