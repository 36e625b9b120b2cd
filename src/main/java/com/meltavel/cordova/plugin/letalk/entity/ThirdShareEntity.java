package com.meltavel.cordova.plugin.letalk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * What the page asks to share through openThirdShare: the share channels to offer and the
 * link, text and picture to send.
 */
public class ThirdShareEntity {

    @SerializedName(value = "shareTypes")
    public int[] shareTypes;
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "summary")
    public String summary;
    @SerializedName(value = "url")
    public String url;
    @SerializedName(value = "imageUrl")
    public String imageUrl;
    @SerializedName(value = "appUrl")
    public String appUrl;
}
