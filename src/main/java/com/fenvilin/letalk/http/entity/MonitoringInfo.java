package com.fenvilin.letalk.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One classroom camera: the play address and the keys its player needs.
 */
public class MonitoringInfo {

    @SerializedName("url")
    private String url;
    @SerializedName("appKey")
    private String appKey;
    @SerializedName("accessToken")
    private String accessToken;

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
