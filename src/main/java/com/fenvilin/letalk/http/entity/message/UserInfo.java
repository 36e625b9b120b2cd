/*
 * User profile that Gson fills from JSON, nesting the current role as a RoleInfo, the current
 * school as a SchoolInfo and all of the user's roles as RoleItem entries. Fields are read through
 * getters; phone is the only field with a setter, and this class has no getter for it.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {

    @SerializedName("id")
    private long userId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("loginName")
    private String loginName;

    @SerializedName("sex")
    private int sex;

    @SerializedName("phone")
    private String phone;

    /**
     * The JSON key isEnabled maps to this field; when the key is missing it stays false.
     */
    @SerializedName("isEnabled")
    private boolean enabled;

    @SerializedName("currentRole")
    private RoleInfo currentRole;

    @SerializedName("currentSchool")
    private SchoolInfo currentSchool;

    @SerializedName("roleList")
    private List<RoleItem> roleList;

    public List<RoleItem> getRoleList() {
        return roleList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getUserId() {
        return userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getSex() {
        return sex;
    }

    public RoleInfo getCurrentRole() {
        return currentRole;
    }

    public SchoolInfo getCurrentSchool() {
        return currentSchool;
    }
}
