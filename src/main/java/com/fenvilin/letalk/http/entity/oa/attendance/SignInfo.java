/*
 * Builds the body of a sign-in request: callers fill it through setters and Gson writes each field
 * under the key named in its annotation. The class has setters but no getters, so app code only
 * writes it and only serialization or toString reads it back.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

public class SignInfo {

    @SerializedName("address")
    private String address;
    @SerializedName("customer")
    private String customer;
    @SerializedName("customerId")
    private int customerId;
    @SerializedName("dptId")
    private long dptId;
    @SerializedName("fullAddress")
    private String fullAddress;
    /**
     * ip is only stored as given; the class never looks up any address itself.
     */
    @SerializedName("ip")
    private String ip;
    @SerializedName("job")
    private String job;
    /**
     * Coordinates go out as strings, the same form AttendancePlace and AttendanceRecord use, so
     * they can be copied across without parsing.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("lekeNo")
    private String lekeNo;
    /**
     * lekeUserId and userId are separate longs, each set through its own setter.
     */
    @SerializedName("lekeUserId")
    private long lekeUserId;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("orgId")
    private long orgId;
    @SerializedName("phoneUnique")
    private String phoneUnique;
    @SerializedName("photo")
    private String photo;
    @SerializedName("remarks")
    private String remarks;
    /**
     * signTime is a string in this request although AttendanceRecord reads sign time as a long, so
     * a timestamp must be turned into text before setSignTime.
     */
    @SerializedName("signTime")
    private String signTime;
    @SerializedName("userId")
    private long userId;
    /**
     * Both scope flags start false and are sent as false unless the matching setter is called with
     * true.
     */
    @SerializedName("inAttendanceScope")
    private boolean inAttendanceScope;
    @SerializedName("inSigninScope")
    private boolean inSigninScope;

    /**
     * Setters store the value as given with no checks, so a null string stays null.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDptId(long dptId) {
        this.dptId = dptId;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLekeNo(String lekeNo) {
        this.lekeNo = lekeNo;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setPhoneUnique(String phoneUnique) {
        this.phoneUnique = phoneUnique;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setInAttendanceScope(boolean inAttendanceScope) {
        this.inAttendanceScope = inAttendanceScope;
    }

    public void setInSigninScope(boolean inSigninScope) {
        this.inSigninScope = inSigninScope;
    }

    /**
     * Lists all nineteen fields in declaration order, with quotes around string values, for
     * logging.
     */
    @Override public String toString() {
        return "SignInfo{" +
                "address='" + address + '\'' +
                ", customer='" + customer + '\'' +
                ", customerId=" + customerId +
                ", dptId=" + dptId +
                ", fullAddress='" + fullAddress + '\'' +
                ", ip='" + ip + '\'' +
                ", job='" + job + '\'' +
                ", latitude='" + latitude + '\'' +
                ", lekeNo='" + lekeNo + '\'' +
                ", lekeUserId=" + lekeUserId +
                ", longitude='" + longitude + '\'' +
                ", orgId=" + orgId +
                ", phoneUnique='" + phoneUnique + '\'' +
                ", photo='" + photo + '\'' +
                ", remarks='" + remarks + '\'' +
                ", signTime='" + signTime + '\'' +
                ", userId=" + userId +
                ", inAttendanceScope=" + inAttendanceScope +
                ", inSigninScope=" + inSigninScope +
                '}';
    }
}
