package com.fenvilin.letalk.http.entity.relationship;

import com.google.gson.annotations.SerializedName;

/**
 * A child a parent account is, or may be, bound to.
 */
public class RelatedChild {

    @SerializedName("lekeId")
    private String lekeId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("sex")
    private String sex;
    @SerializedName("className")
    private String className;
    @SerializedName("schoolName")
    private String schoolName;
    @SerializedName("userId")
    private long userId;

    public String getLekeId() {
        return lekeId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPicture() {
        return picture;
    }

    public String getSex() {
        return sex;
    }

    public String getClassName() {
        return className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public long getUserId() {
        return userId;
    }
}
