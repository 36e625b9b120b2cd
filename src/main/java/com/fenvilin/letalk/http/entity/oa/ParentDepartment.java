/*
 * One ancestor department read by Gson, with an org id, its own id (key "id"), a name and a parent
 * id; id is a long but parentId is an int.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;


public class ParentDepartment {

    @SerializedName(value = "orgId")
    private long orgId;
    @SerializedName(value = "id")
    private long id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "parentId")
    private int parentId;

    public long getOrgId() {
        return orgId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

}
