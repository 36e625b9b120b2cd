/*
 * Holds one attendance location that Gson reads from JSON: an effective radius plus a latitude and
 * longitude, set by the constructor or by Gson and afterwards only read through getters.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

public class AttendancePlace {

    @SerializedName("effectiveRadius")
    private int effectiveRadius;
    /**
     * Coordinates stay strings, so callers parse them before any numeric use.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    public AttendancePlace(int effectiveRadius, String latitude, String longitude) {
        this.effectiveRadius = effectiveRadius;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getEffectiveRadius() {
        return effectiveRadius;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
