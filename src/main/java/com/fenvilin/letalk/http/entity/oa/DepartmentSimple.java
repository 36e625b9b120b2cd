/*
 * A minimal department node parsed by Gson: a name, a parent id and its own id, which arrives
 * under the JSON key "id".
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;


public class DepartmentSimple {

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "parentId")
    private int parentId;
    @SerializedName(value = "id")
    private int departmentId;



    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getDepartmentId() {
        return departmentId;
    }
}
