/*
 * Holds one attendance record as Gson maps it from the server, plus a list of SignSubmitImg detail
 * items that starts empty and a list of GuideCommentInfo entries that may be null. Most fields are
 * flat ints, longs and strings keyed by @SerializedName; the record id is read from the key "id",
 * and attendanceItems has no annotation, so Gson uses its field name. Nothing is computed here:
 * getters return stored values, and the list getters hand back the same list objects, so changes
 * made through them alter this record.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;


public class AttendanceInfo {

    //审批考勤列表
    @SerializedName("approvalAttendanceList")
    private List<Object> approvalAttendanceList;
    //打卡日期
    @SerializedName("attendanceDate")
    private long attendanceDate;
    //打卡特征
    @SerializedName("attendanceFeatures")
    private int attendanceFeatures;
    //考勤类型(上下班)
    @SerializedName("attendanceMold")
    private int attendanceMold;
    /**
     * signOutAttendanceMold has its own key and is stored independently of attendanceMold; setting
     * one never changes the other.
     */
    @SerializedName("signOutAttendanceMold")
    private int signOutAttendanceMold;
    //考勤性质
    @SerializedName("attendanceNature")
    private int attendanceNature;
    //考勤状态
    @SerializedName("attendanceState")
    private int attendanceState;
    //打卡时间
    @SerializedName("attendanceTime")
    private long attendanceTime;
    //客户名称
    @SerializedName("customer")
    private String customer;
    //打卡的简单地址
    @SerializedName("address")
    private String address;
    //详细地址
    @SerializedName("fullAddress")
    private String fullAddress;
    //考勤记录id
    @SerializedName("id")
    private long recordId;
    //纬度
    @SerializedName("latitude")
    private String latitude;
    //经度
    @SerializedName("longitude")
    private String longitude;
    //预计时间
    @SerializedName("orderTime")
    private long orderTime;
    /**
     * Like the other ids, lekeUserId reads as 0 when the payload omits it.
     */
    @SerializedName("lekeUserId")
    private long lekeUserId;
    //打卡图片
    @SerializedName("photo")
    private String photo;
    //打卡备注
    @SerializedName("remarks")
    private String remarks;
    //下班打卡特征
    @SerializedName("signAttendanceFeatures")
    private int signAttendanceFeatures;
    //下班打卡id
    @SerializedName("signOutId")
    private long signOutId;
    //下班打卡时间
    @SerializedName("signOutTime")
    private long signOutTime;
    //下班打卡类型
    @SerializedName("signOutType")
    private int signOutType;
    //打卡时间
    @SerializedName("signTime")
    private long signTime;
    //上班未打卡id
    @SerializedName("signinInId")
    private long signinInId;
    //外出客户名称
    @SerializedName("workOutCustomer")
    private String workOutCustomer;
    /**
     * workOutFullAddress and workOutRemarks are separate keys from fullAddress and remarks, and
     * nothing here copies values between them.
     */
    @SerializedName("workOutFullAddress")
    private String workOutFullAddress;
    //外出打卡照片
    @SerializedName("workOutPhoto")
    private String workOutPhoto;
    @SerializedName("workOutRemarks")
    private String workOutRemarks;
    //打卡卡片类型
    @SerializedName("viewType")
    private int viewType;
    //考勤结算日
    @SerializedName("attendanceSettlementDay")
    private long attendanceSettlementDay;

    /**
     * signInTime is a third time key beside attendanceTime and signTime; each is parsed on its
     * own, and none is derived from another.
     */
    @SerializedName("signInTime")
    private long signInTime;
    //打卡详情条目
    private List<SignSubmitImg> attendanceItems = new ArrayList<>();

    /**
     * guideList has no initializer, so unlike attendanceItems it is null when the key is missing;
     * check it before iterating.
     */
    @SerializedName("guideList")
    private List<GuideCommentInfo> guideList;

    /**
     * Elements of this untyped list are whatever Gson builds for plain JSON (maps for objects,
     * lists, strings, doubles for numbers, booleans), not entity classes, so readers must cast
     * them.
     */
    public List<Object> getApprovalAttendanceList() {
        return approvalAttendanceList;
    }

    public void setApprovalAttendanceList(List<Object> approvalAttendanceList) {
        this.approvalAttendanceList = approvalAttendanceList;
    }

    /**
     * attendanceDate is a long held exactly as sent; this class applies no unit or time-zone
     * conversion to it or to any other time field.
     */
    public long getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(long attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public int getAttendanceFeatures() {
        return attendanceFeatures;
    }

    public void setAttendanceFeatures(int attendanceFeatures) {
        this.attendanceFeatures = attendanceFeatures;
    }

    public int getAttendanceMold() {
        return attendanceMold;
    }

    public void setAttendanceMold(int attendanceMold) {
        this.attendanceMold = attendanceMold;
    }

    public int getSignOutAttendanceMold() {
        return signOutAttendanceMold;
    }

    public void setSignOutAttendanceMold(int signOutAttendanceMold) {
        this.signOutAttendanceMold = signOutAttendanceMold;
    }

    public int getAttendanceNature() {
        return attendanceNature;
    }

    public void setAttendanceNature(int attendanceNature) {
        this.attendanceNature = attendanceNature;
    }

    public int getAttendanceState() {
        return attendanceState;
    }

    public void setAttendanceState(int attendanceState) {
        this.attendanceState = attendanceState;
    }

    public long getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(long attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * The record id comes from the JSON key "id", not "recordId". Renaming the field keeps the
     * same wire name, but editing the annotation changes it.
     */
    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    /**
     * Coordinates are stored as Strings exactly as received, so callers that need numbers must
     * parse them and handle null or non-numeric text.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSignAttendanceFeatures() {
        return signAttendanceFeatures;
    }

    public void setSignAttendanceFeatures(int signAttendanceFeatures) {
        this.signAttendanceFeatures = signAttendanceFeatures;
    }

    public long getSignOutId() {
        return signOutId;
    }

    public void setSignOutId(long signOutId) {
        this.signOutId = signOutId;
    }

    public long getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(long signOutTime) {
        this.signOutTime = signOutTime;
    }

    /**
     * signOutType is a single int here, whereas SignRecordInfo holds a list of Integers under the
     * same key, so the two classes cannot be swapped for that field.
     */
    public int getSignOutType() {
        return signOutType;
    }

    public void setSignOutType(int signOutType) {
        this.signOutType = signOutType;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public long getSigninInId() {
        return signinInId;
    }

    public void setSigninInId(long signinInId) {
        this.signinInId = signinInId;
    }

    public String getWorkOutCustomer() {
        return workOutCustomer;
    }

    public void setWorkOutCustomer(String workOutCustomer) {
        this.workOutCustomer = workOutCustomer;
    }

    public String getWorkOutFullAddress() {
        return workOutFullAddress;
    }

    public void setWorkOutFullAddress(String workOutFullAddress) {
        this.workOutFullAddress = workOutFullAddress;
    }

    public String getWorkOutPhoto() {
        return workOutPhoto;
    }

    public void setWorkOutPhoto(String workOutPhoto) {
        this.workOutPhoto = workOutPhoto;
    }

    public String getWorkOutRemarks() {
        return workOutRemarks;
    }

    public void setWorkOutRemarks(String workOutRemarks) {
        this.workOutRemarks = workOutRemarks;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(long signInTime) {
        this.signInTime = signInTime;
    }

    /**
     * Returns the stored list itself, not a copy. It starts as an empty ArrayList, so callers can
     * add items directly, and those additions stay in this record.
     */
    public List<SignSubmitImg> getAttendanceItems() {
        return attendanceItems;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty default, and later calls
     * to getAttendanceItems then return null.
     */
    public void setAttendanceItems(List<SignSubmitImg> attendanceItems) {
        this.attendanceItems = attendanceItems;
    }

    public List<GuideCommentInfo> getGuideList() {
        return guideList;
    }

    public void setGuideList(List<GuideCommentInfo> guideList) {
        this.guideList = guideList;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    /**
     * attendanceSettlementDay has a getter but no setter, so only deserialization fills it, and a
     * record built in code reads 0.
     */
    public long getAttendanceSettlementDay() {
        return attendanceSettlementDay;
    }
}
