/*
 * A user entry for approval steps with id, real name and icon, all strings with getters and
 * setters.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

public class ApprovalUser {

    /**
     * The id is a String here, while SelectedUser keeps lekeUserId as a long, so moving a user
     * between the two needs a conversion.
     */
    @SerializedName(value = "lekeUserId")
    private String lekeUserId;

    @SerializedName(value = "trueName")
    private String trueName;

    @SerializedName(value = "userIcon")
    private String userIcon;

    public String getLekeUserId() {
        return lekeUserId;
    }

    public void setLekeUserId(String lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

}
