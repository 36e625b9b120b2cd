/*
 * Holds one guidance comment or reply, which Gson reads from JSON under the annotated keys and
 * which stays fully writable through setters. Besides parsing, copyFrom fills the same fields from
 * an ApproveDetail, so an approval record can be carried in this comment type. toString prints
 * every field for logging.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

/**
 * 指导评论信息
 */
public class GuideCommentInfo {
    /**
     * Only copyFrom sets this from its own argument rather than from the detail; this class does
     * not interpret its values.
     */
    @SerializedName("comeFrom")
    private int comeFrom;                    // 来源
    @SerializedName("contentInfo")
    private String contentInfo;              // 指导内容
    @SerializedName("guideId")
    private long guideId;                    // 指导评论ID
    @SerializedName("lekeUserId")
    private long lekeUserId;                 // 指导用户
    @SerializedName("lekeUserImageUrl")
    private String lekeUserImageUrl;         // 指导用户头像
    @SerializedName("orgId")
    private int orgId;                       // 机构ID
    @SerializedName("recordDate")
    private String recordDate;               // 签到日期
    @SerializedName("replyGuideId")
    private long replyGuideId;               // 回复ID
    @SerializedName("replyImageUrl")
    private String replyImageUrl;            // 回复用户头像
    @SerializedName("replyLekeUserId")
    private long replyLekeUserId;            // 被回复用户
    @SerializedName("replyUserName")
    private String replyUserName;            // 被回复用户
    @SerializedName("userName")
    private String userName;                 // 发送用户
    @SerializedName("tabId")
    private long tabId;

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public long getGuideId() {
        return guideId;
    }

    public void setGuideId(long guideId) {
        this.guideId = guideId;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public String getLekeUserImageUrl() {
        return lekeUserImageUrl;
    }

    public void setLekeUserImageUrl(String lekeUserImageUrl) {
        this.lekeUserImageUrl = lekeUserImageUrl;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public long getReplyGuideId() {
        return replyGuideId;
    }

    public void setReplyGuideId(long replyGuideId) {
        this.replyGuideId = replyGuideId;
    }

    public String getReplyImageUrl() {
        return replyImageUrl;
    }

    public void setReplyImageUrl(String replyImageUrl) {
        this.replyImageUrl = replyImageUrl;
    }

    public long getReplyLekeUserId() {
        return replyLekeUserId;
    }

    public void setReplyLekeUserId(long replyLekeUserId) {
        this.replyLekeUserId = replyLekeUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTabId() {
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    /**
     * Copies an approval detail into this comment and overwrites every field. comeFrom takes the
     * argument, the title becomes contentInfo, the reason becomes userName, the remark becomes
     * replyUserName, the time and status values go into the id fields, and both image URLs are
     * cleared to empty strings. A null detail leaves the object untouched, including comeFrom.
     */
    public void copyFrom(ApproveDetail detail, int comeFrom) {
        if (detail != null) {
            this.comeFrom = comeFrom;
            this.contentInfo = detail.getTitle();
            this.guideId = detail.getDeadline();
            this.lekeUserId = detail.getStartTime();
            this.lekeUserImageUrl = "";
            this.orgId = detail.getStatus();
            // recordDate is a String, so the expire time is turned into its decimal text; a
            // numeric expire time of 1500 becomes "1500".
            this.recordDate = String.valueOf(detail.getExpireTime());
            this.replyGuideId = detail.getCreateTime();
            this.replyImageUrl = "";
            this.replyLekeUserId = detail.getUpdateTime();
            this.replyUserName = detail.getRemark();
            this.tabId = detail.getSubmitTime();
            this.userName = detail.getReason();
        }
    }

    @Override
    public String toString() {
        // The labels carry an m prefix and tabId prints as mSignRecordId, so log lines do not
        // match the JSON keys or the field names one to one.
        return "GuideCommentInfo{" +
                "mComeFrom=" + comeFrom +
                ", mContentInfo='" + contentInfo + '\'' +
                ", mGuideId=" + guideId +
                ", mLekeUserId=" + lekeUserId +
                ", mLekeUserImgUrl='" + lekeUserImageUrl + '\'' +
                ", mOrgId=" + orgId +
                ", mRecordDate='" + recordDate + '\'' +
                ", mReplyGuideId=" + replyGuideId +
                ", mReplyImageUrl='" + replyImageUrl + '\'' +
                ", mReplyLekeUserId=" + replyLekeUserId +
                ", mReplyUserName='" + replyUserName + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mSignRecordId=" + tabId +
                '}';
    }
}
