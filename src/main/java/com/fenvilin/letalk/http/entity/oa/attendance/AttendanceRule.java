/*
 * Bundles one attendance rule from JSON: its type and day type, the allowed places, the shift
 * times and the sign records already made.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRule {

    @SerializedName("attendanceType")
    private int attendanceType;
    /**
     * These defaults survive when the JSON omits the key, so the getters return empty objects
     * instead of null in that case; an explicit JSON null still sets the field to null.
     */
    @SerializedName("placeList")
    private List<AttendancePlace> placeList = new ArrayList<>();
    @SerializedName("shifts")
    private AttendanceShift shifts = new AttendanceShift();
    @SerializedName("signList")
    private List<AttendanceRecord> signList = new ArrayList<>();
    @SerializedName("dayType")
    private int dayType;

    public int getAttendanceType() {
        return attendanceType;
    }

    public List<AttendancePlace> getPlaceList() {
        return placeList;
    }

    public AttendanceShift getShifts() {
        return shifts;
    }

    public List<AttendanceRecord> getSignList() {
        return signList;
    }

    public void setSignList(List<AttendanceRecord> signList) {
        this.signList = signList;
    }

    public int getDayType() {
        return dayType;
    }
}
