/*
 * Read-only role record that Gson fills from JSON, mapping the id and name keys onto its private
 * fields.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;

public class RoleInfo {

    @SerializedName("id")
    private long roleId;

    @SerializedName("name")
    private String roleName;

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
