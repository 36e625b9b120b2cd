/*
 * Plain Gson-mapped record that ties a user to one role by id and name, with no behavior of its
 * own.
 */
package com.fenvilin.letalk.DB.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Role implements Serializable {
    @SerializedName("userId")
    public long userId;

    @SerializedName("roleId")
    public long roleId;

    @SerializedName("roleName")
    public String roleName;
}
