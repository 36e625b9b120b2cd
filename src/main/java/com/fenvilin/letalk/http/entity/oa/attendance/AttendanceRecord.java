/*
 * Carries one sign-in record as Gson maps it from JSON keys of the same names, and exposes it
 * mostly through getters. The two extra fields, nextStepsStatus and selected, have setters so app
 * code can mark a record after parsing; they have no annotation, so Gson still maps them by field
 * name if such keys ever appear. toString gives a log line of the parsed values.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

public class AttendanceRecord {

    /**
     * Record id; toString prints it under the label mRecordId.
     */
    @SerializedName("id")
    private int id;
    /**
     * Read from JSON and printed by toString, but there is no getter for it.
     */
    @SerializedName("attendanceDate")
    private String attendanceDate;
    @SerializedName("attendanceFeatures")
    private int attendanceFeatures;
    @SerializedName("attendanceMold")
    private int attendanceMold;
    @SerializedName("attendanceNature")
    private int attendanceNature;
    @SerializedName("attendanceState")
    private int attendanceState;
    @SerializedName("customer")
    private String customer;
    @SerializedName("fullAddress")
    private String fullAddress;
    @SerializedName("address")
    private String address;
    @SerializedName("photo")
    private String photo;
    @SerializedName("remarks")
    private String remarks;
    /**
     * Sign time is a long here, while SignInfo sends its sign time as a string, so moving a value
     * between the two needs a conversion.
     */
    @SerializedName("signTime")
    private long signTime;
    @SerializedName("signinInId")
    private int signinInId;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("latitude")
    private String latitude;
    /**
     * Status value set by app code through setNextStepsStatus; it stays 0 unless set or present in
     * the JSON.
     */
    private int nextStepsStatus;
    // 是否已选择
    private boolean selected;

    public int getAttendanceFeatures() {
        return attendanceFeatures;
    }

    public int getAttendanceMold() {
        return attendanceMold;
    }

    public int getAttendanceNature() {
        return attendanceNature;
    }

    public int getAttendanceState() {
        return attendanceState;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getSignTime() {
        return signTime;
    }

    public int getSigninInId() {
        return signinInId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getId() {
        return id;
    }

    public int getNextStepsStatus() {
        return nextStepsStatus;
    }

    public void setNextStepsStatus(int nextStepsStatus) {
        this.nextStepsStatus = nextStepsStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Labels here are not the JSON keys (id appears as mRecordId and the other fields carry an m
     * prefix), and address is left out, so this text is for logging and cannot be fed back to
     * Gson.
     */
    @Override
    public String toString() {
        return "AttendanceRecord{" +
                "mRecordId=" + id +
                ", mAttendanceDate='" + attendanceDate + '\'' +
                ", mAttendanceFeatures=" + attendanceFeatures +
                ", mAttendanceMold=" + attendanceMold +
                ", mAttendanceNature=" + attendanceNature +
                ", mAttendanceState=" + attendanceState +
                ", mCustomer='" + customer + '\'' +
                ", mFullAddress='" + fullAddress + '\'' +
                ", mPhoto='" + photo + '\'' +
                ", mRemarks='" + remarks + '\'' +
                ", mSignTime=" + signTime +
                ", mSigninInId=" + signinInId +
                ", mLongitude='" + longitude + '\'' +
                ", mLatitude='" + latitude + '\'' +
                ", nextStepsStatus=" + nextStepsStatus +
                '}';
    }
}
