/*
 * Holds one day's attendance record as Gson reads it from JSON, with each annotated field taking
 * the value under its key. Sign-in, sign-out and work-out details sit side by side on one object,
 * and callers read them through getters. Only the image list and the guide comment list have
 * setters, so those two can be replaced after parsing.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤详情
 */
public class AttendanceDetail {
    /**
     * The element type is Object, so Gson fills this list with its generic JSON values such as
     * maps, lists, strings and numbers, and callers must check the runtime type before use.
     */
    @SerializedName("approvalAttendanceList")
    private List<Object> approvalAttendanceList;
    @SerializedName("attendanceDate")
    private long attendanceDate;
    @SerializedName("attendanceFeatures")
    private int attendanceFeatures;
    @SerializedName("attendanceState")
    private int attendanceState;
    @SerializedName("customer")
    private String customer;
    @SerializedName("address")
    private String address;
    @SerializedName("fullAddress")
    private String fullAddress;
    /**
     * This id, signOutId and the other primitive fields read 0 when the JSON lacks their keys,
     * because Gson leaves the Java defaults in place.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("photo")
    private String photo;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("signOutId")
    private long signOutId;
    @SerializedName("signOutTime")
    private long signOutTime;
    @SerializedName("signTime")
    private long signTime;
    @SerializedName("workOutFullAddress")
    private String workOutFullAddress;
    @SerializedName("workOutPhoto")
    private String workOutPhoto;
    @SerializedName("workOutRemarks")
    private String workOutRemarks;
    @SerializedName("signAttendanceFeatures")
    private int signAttendanceFeatures;
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;
    /**
     * This list has no initializer, so it stays null when the payload omits guideList, unlike
     * imgList; check for null before iterating.
     */
    @SerializedName("guideList")
    private List<GuideCommentInfo> guideList;
    /**
     * This field has no annotation, but Gson still maps it under its own field name. Gson builds
     * the object through the default constructor, so the list starts empty and getImgList returns
     * an empty list rather than null when the key is absent.
     */
    private List<SignSubmitImg> imgList = new ArrayList<>();

    public List<Object> getApprovalAttendanceList() {
        return approvalAttendanceList;
    }

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public int getAttendanceFeatures() {
        return attendanceFeatures;
    }

    public int getAttendanceState() {
        return attendanceState;
    }

    public String getCustomer() {
        return customer;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public long getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getSignOutId() {
        return signOutId;
    }

    public long getSignOutTime() {
        return signOutTime;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getWorkOutFullAddress() {
        return workOutFullAddress;
    }

    public String getWorkOutPhoto() {
        return workOutPhoto;
    }

    public String getWorkOutRemarks() {
        return workOutRemarks;
    }

    public int getSignAttendanceFeatures() {
        return signAttendanceFeatures;
    }

    public List<SignSubmitImg> getImgList() {
        return imgList;
    }

    /**
     * The setter swaps the reference without copying, so later changes to the caller's list show
     * through getImgList.
     */
    public void setImgList(List<SignSubmitImg> imgList) {
        this.imgList = imgList;
    }

    public List<GuideCommentInfo> getGuideList() {
        return guideList;
    }

    public void setGuideList(List<GuideCommentInfo> guideList) {
        this.guideList = guideList;
    }

    public long getAttendanceSettlementDay() {
        return attendanceSettlementDay;
    }
}
