/*
 * Mutable holder for a sign location, built by calling setters: sign id and time, attendance date,
 * short and full address, coordinates, photo, remarks, customer, creator, and a parallel set of
 * work-out photo, remarks and addresses. Unlike the other entities in this package it has no
 * SerializedName keys, so any JSON mapping uses the field names directly.
 */
package com.fenvilin.letalk.http.entity.oa;

public class SignLocationInfo {
    private long signId;
    private long signTime;
    private long attendanceDate;
    /**
     * address and fullAddress are separate strings, and setting one does not fill the other.
     */
    private String address;
    private String fullAddress;
    /**
     * The coordinates are doubles that default to 0.0. An object whose setters were never called
     * therefore reports the point 0,0 rather than an absent location, and these fields alone
     * cannot tell the two cases apart.
     */
    private double latitude;
    private double longitude;
    private String photo;
    private String remarks;
    private String customer;
    private String createdName;
    /**
     * The work-out fields mirror photo, remarks, fullAddress and address for a separate work-out
     * entry, and are set and read independently of them.
     */
    private String workOutPhoto;
    private String workOutRemarks;
    private String workOutFullAddress;
    private String workOutAddress;

    public long getSignId() {
        return signId;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCreatedName() {
        return createdName;
    }

    public String getWorkOutPhoto() {
        return workOutPhoto;
    }

    public String getWorkOutRemarks() {
        return workOutRemarks;
    }

    public String getWorkOutFullAddress() {
        return workOutFullAddress;
    }

    public String getWorkOutAddress() {
        return workOutAddress;
    }

    public void setSignId(long signId) {
        this.signId = signId;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setAttendanceDate(long attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public void setWorkOutPhoto(String workOutPhoto) {
        this.workOutPhoto = workOutPhoto;
    }

    public void setWorkOutRemarks(String workOutRemarks) {
        this.workOutRemarks = workOutRemarks;
    }

    public void setWorkOutFullAddress(String workOutFullAddress) {
        this.workOutFullAddress = workOutFullAddress;
    }

    public void setWorkOutAddress(String workOutAddress) {
        this.workOutAddress = workOutAddress;
    }
}
