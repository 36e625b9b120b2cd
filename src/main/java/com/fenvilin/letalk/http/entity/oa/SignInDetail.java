/*
 * One sign-in as Gson reads it: photo, time, address, customer, remarks, creator, ids, a comment
 * count and the guidance comments attached to it. Most fields are read-only. The image list and
 * the guide list have setters, so a caller can replace them after parsing.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到详情
 */
public class SignInDetail {
    @SerializedName("photo")
    private String photo;                            // 照片地址
    @SerializedName("signTime")
    private long signTime;                           // 签到时间
    @SerializedName("address")
    private String address;                          // 地址
    @SerializedName("fullAddress")
    private String fullAddress;                      // 详细地址
    @SerializedName("customer")
    private String customer;                         // 客户姓名
    @SerializedName("remarks")
    private String remarks;                          // 备注
    @SerializedName("lekeUserId")
    private long lekeUserId;                         // LETALK ID
    @SerializedName("orgId")
    private int orgId;                               // 机构id
    /**
     * The server supplies this count, and nothing here keeps it in step with the size of
     * guideList, so the two can differ.
     */
    @SerializedName("countNum")
    private int countNum;                            // 评论数
    @SerializedName("createdName")
    private String createdName;                      // 创建者
    /**
     * This list has no initializer, so it is null when the key is absent.
     */
    @SerializedName("guideList")
    private List<GuideCommentInfo> guideList;        // 指导评论列表
    /**
     * This field is unannotated, but Gson still maps it under the name imgList, and the
     * initializer gives an empty list when that key is missing.
     */
    private List<SignSubmitImg> imgList = new ArrayList<>();

    /**
     * This field is declared after imgList but parsed like the other annotated fields, since Gson
     * does not depend on field order.
     */
    @SerializedName("signId")
    private long signId;                         // SIGN ID

    public String getPhoto() {
        return photo;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getCustomer() {
        return customer;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getCountNum() {
        return countNum;
    }

    public String getCreatedName() {
        return createdName;
    }

    public List<SignSubmitImg> getImgList() {
        return imgList;
    }

    public void setImgList(List<SignSubmitImg> imgList) {
        this.imgList = imgList;
    }

    public List<GuideCommentInfo> getGuideList() {
        return guideList;
    }

    public void setGuideList(List<GuideCommentInfo> guideList) {
        this.guideList = guideList;
    }

    public long getSignId() {
        return signId;
    }
}
