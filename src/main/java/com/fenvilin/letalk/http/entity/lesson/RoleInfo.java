package com.fenvilin.letalk.http.entity.lesson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 角色信息
 */

public class RoleInfo implements Serializable {

    /**
     * 用户id
     */
    @SerializedName("userId")
    public long userId;
    /**
     * 角色id
     */
    @SerializedName("roleId")
    public long roleId;
    /**
     * 角色名称
     */
    @SerializedName("roleName")
    public String roleName;

}
