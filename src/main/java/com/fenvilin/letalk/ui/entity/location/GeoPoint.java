/*
 * A mutable latitude and longitude pair; the no-argument constructor leaves both at 0.0 for later
 * assignment through the public fields.
 */
package com.fenvilin.letalk.ui.entity.location;

/**
 * 记录经纬度
 */

public class GeoPoint {
    public double latitude;  // 纬度
    public double longitude; // 经度

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
