/*
 * Shifts a latitude/longitude pair by an empirical offset when it lies inside a bounding box and
 * returns it unchanged outside the box. Per axis, the offset is a polynomial term plus three sine
 * terms, evaluated at the point relative to longitude 105 and latitude 35. transformToGcj02 then
 * turns that offset into degrees using the semi-major axis and eccentricity squared. wgs84ToGcj02
 * only unpacks a GeoPoint and delegates.
 */
package com.fenvilin.letalk.utils;

import com.fenvilin.letalk.ui.entity.location.GeoPoint;

public class CoordinateConverter {

    // 最大最小经纬度，在此范围内的为国内经纬度，超出此范围为国外经纬度
    private static double MAX_LNG = 137.8347;
    private static double MIN_LNG = 72.004;
    private static double MAX_LAT = 55.8271;
    private static double MIN_LAT = 0.8293;

    /**
     * 长半轴
     */
    private static double SEMI_MAJOR_AXIS = 6378245.0;
    /**
     * 偏心率平方
     */
    private static double ECCENTRICITY_SQ = 0.00669342162296594323;

    /**
     * 纬度变化第一阶段
     */
    private static final double transformLatBase(double lng, double lat) {
        return -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2
                * Math.sqrt(Math.abs(lng));
    }

    /**
     * 纬度变化第二阶段
     */
    private static final double transformLatWave1(double lng, double lat) {
        // Depends only on lng and is the same expression as transformLngWave1.
        return (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * 纬度变化第三阶段
     */
    private static final double transformLatWave2(double lng, double lat) {
        return (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * 纬度变化第四阶段
     */
    private static final double transformLatWave3(double lng, double lat) {
        return (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI / 30.0)) * 2.0 / 3.0;
    }

    /**
     * 经度变化第一阶段
     */
    private static final double transformLngBase(double lng, double lat) {
        return 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
    }

    /**
     * 经度变化第二阶段
     */
    private static final double transformLngWave1(double lng, double lat) {
        return (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * 经度变化第三阶段
     */
    private static final double transformLngWave2(double lng, double lat) {
        return (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * 经度变化第四阶段
     */
    private static final double transformLngWave3(double lng, double lat) {
        return (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng / 30.0 * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * 计算纬度
     */
    public static double transformLatOffset(double lng, double lat) {
        // Sums the four terms; transformToGcj02 passes coordinates already shifted by 105 and 35.
        return transformLatBase(lng, lat) + transformLatWave1(lng, lat) + transformLatWave2(lng, lat) + transformLatWave3(lng, lat);
    }

    /**
     * 计算经度
     */
    public static double transformLngOffset(double lng, double lat) {
        return transformLngBase(lng, lat) + transformLngWave1(lng, lat) + transformLngWave2(lng, lat) + transformLngWave3(lng, lat);
    }

    /**
     * 判断是否超出国内经纬度范围
     */
    public static boolean isOutOfChina(double round, double pound) {
        // round is checked against the latitude bounds and pound against the longitude bounds; a
        // point lying exactly on a bound counts as inside.
        if (pound < MIN_LNG || pound > MAX_LNG || round < MIN_LAT || round > MAX_LAT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 纠偏
     */
    public static GeoPoint transformToGcj02(double round, double pound) {
        GeoPoint newLocation = new GeoPoint();

        if (isOutOfChina(round, pound)) {
            newLocation.latitude = round;
            newLocation.longitude = pound;
        } else {
            double dLat = transformLatOffset(pound - 105.0, round - 35.0);
            double dLng = transformLngOffset(pound - 105.0, round - 35.0);
            // magic becomes 1 − e²·sin²φ at the input latitude. The latitude offset is divided by
            // the meridian radius a(1−e²)/magic^1.5 and the longitude offset by (a/√magic)·cos φ.
            // Both are then scaled by 180/π, turning lengths into degrees.
            double radLat = round / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - ECCENTRICITY_SQ * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * Math.PI);
            dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
            newLocation.latitude = round + dLat;
            newLocation.longitude = pound + dLng;
        }

        return newLocation;
    }

    /**
     * 纠偏
     */
    public static GeoPoint wgs84ToGcj02(GeoPoint geoPoint) {
        return transformToGcj02(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

}
