/*
 * A user chosen for an approval node, read from JSON, plus a start and end time that app code sets
 * afterwards.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

public class SelectedUser {

    @SerializedName(value = "lekeUserId")
    private long lekeUserId;

    @SerializedName(value = "trueName")
    private String trueName;

    @SerializedName(value = "userIcon")
    private String userIcon;

    /**
     * startTime has a setter but no getter, while endTime has both; both start at 0.
     */
    private long startTime;

    private long endTime;

    public long getLekeUserId() {
        return lekeUserId;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
