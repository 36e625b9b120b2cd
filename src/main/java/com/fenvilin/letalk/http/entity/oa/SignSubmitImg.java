/*
 * One image attached to a sign-in submission: its URL, a timestamp, an address and coordinates.
 * Gson maps it to and from JSON, and setters let the client fill it field by field as well as
 * parse it.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 签到提交图片
 */
public class SignSubmitImg {
    @SerializedName("address")
    private String address;         // 地址
    @SerializedName("url")
    private String url;             // 图片url
    @SerializedName("timestamp")
    private long timestamp;       // 时间戳
    @SerializedName("longitude")
    private double longitude; // 经度
    @SerializedName("latitude")
    private double latitude;  // 纬度

    /**
     * Gson calls this explicit no-argument constructor, which leaves the strings null and the
     * numbers at 0 until setters or parsing fill them.
     */
    public SignSubmitImg() {
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        // The output uses the label OaSignSubmitImg instead of the class name, so search logs for
        // that label.
        return "OaSignSubmitImg{" +
                "url='" + url + '\'' +
                ", timestamp=" + timestamp +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", address='" + address + '\'' +
                '}';
    }
}
