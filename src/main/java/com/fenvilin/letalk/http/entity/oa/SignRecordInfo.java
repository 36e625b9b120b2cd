/*
 * Holds one sign record as Gson parses it: place, customer, photo, remarks, ids, sign-in and
 * sign-out times, lists of sign-in and sign-out types, and guide comments. The items list has no
 * annotation, starts empty and is replaced through setItems. The list getters return the stored
 * lists, not copies.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;


public class SignRecordInfo {

    @SerializedName(value = "address")
    private String address;
    @SerializedName(value = "attendanceDate")
    private long attendanceDate;
    @SerializedName(value = "customer")
    private String customer;
    @SerializedName(value = "fullAddress")
    private String fullAddress;
    @SerializedName(value = "lekeUserId")
    private long lekeUserId;
    @SerializedName(value = "orgId")
    private long orgId;
    @SerializedName(value = "photo")
    private String photo;
    @SerializedName(value = "remarks")
    private String remarks;
    /**
     * signId and signinInId are distinct keys; a record can carry both, and neither is derived
     * from the other.
     */
    @SerializedName(value = "signId")
    private long signId;
    @SerializedName(value = "signInTime")
    private long signInTime;
    /**
     * Sign-in and sign-out times are separate longs. A missing key leaves the value at 0, and
     * nothing here checks that sign-out follows sign-in.
     */
    @SerializedName(value = "signOutTime")
    private long signOutTime;

    /**
     * 上班打卡类型
     */
    @SerializedName(value = "signInType")
    private List<Integer> signInType;

    /**
     * 下班打卡类型
     */
    @SerializedName(value = "signOutType")
    private List<Integer> signOutType;

    /**
     * 用于表示生成多个item
     */
    private List<SignSubmitImg> items = new ArrayList<>();

    /**
     * 批改列表
     */
    @SerializedName(value = "guideList")
    private List<GuideCommentInfo> guideList;
    /**
     * 上班未打卡signin Id
     */
    @SerializedName (value = "signinInId")
    private long signinInId;

    /**
     * userName and dptPath have getters but no setters, so only parsing fills them.
     */
    @SerializedName (value = "userName")
    private String userName;

    @SerializedName (value = "dptPath")
    private String dptPath;

    public String getAddress() {
        return address;
    }

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getSignId() {
        return signId;
    }

    public long getSignInTime() {
        return signInTime;
    }

    public long getSignOutTime() {
        return signOutTime;
    }

    /**
     * The type lists have no initializer, so they are null when the payload omits them; iterate
     * only after a null check.
     */
    public List<Integer> getSignInType() {
        return signInType;
    }

    public List<Integer> getSignOutType() {
        return signOutType;
    }

    public List<SignSubmitImg> getItems() {
        return items;
    }

    /**
     * Stores the given list reference; passing null replaces the empty default.
     */
    public void setItems(List<SignSubmitImg> items) {
        this.items = items;
    }

    public String getUserName() {
        return userName;
    }

    public String getDptPath() {
        return dptPath;
    }

    public List<GuideCommentInfo> getGuideList() {
        return guideList;
    }

    public void setGuideList(List<GuideCommentInfo> guideList) {
        this.guideList = guideList;
    }

    public long getSigninInId() {
        return signinInId;
    }
}
