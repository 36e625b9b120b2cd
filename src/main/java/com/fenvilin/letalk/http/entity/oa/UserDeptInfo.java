/*
 * Links a user id to a department id and holds two separate names, plus a join time and a status.
 * Gson reads userName and name from different keys, so the two can differ; joinTime and status
 * have no annotation and map by their field names.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

public class UserDeptInfo {
    @SerializedName(value = "dptId")
    private int dptId;
    @SerializedName(value = "lekeUserId")
    private long lekeUserId;
    @SerializedName(value = "userName")
    private String userName;

    private long joinTime;
    private int status;
    @SerializedName(value = "name")
    private String name;
    
    public String getName() {
        return name;
    }

    public int getDptId() {
        return dptId;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public void setDptId(int dptId) {
        this.dptId = dptId;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
