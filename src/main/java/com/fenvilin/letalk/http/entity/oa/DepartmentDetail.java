/*
 * Carries one department as Gson reads it: ids, path, name, director, parent id and the list of
 * parent departments, plus two client flags for selection and group existence. The parent list
 * starts as an empty ArrayList and is returned without copying, so readers see any changes made
 * through it.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;


public class DepartmentDetail {

    @SerializedName(value = "orgId")
    private long orgId;
    @SerializedName(value = "dptId")
    private int dptId;
    @SerializedName(value = "dptPath")
    private String dptPath;
    @SerializedName(value = "dptName")
    private String dptName;
    @SerializedName(value = "director")
    private int director;
    @SerializedName(value = "parentId")
    private int parentId;
    @SerializedName(value = "parentDptList")
    private List<ParentDepartment> parentDptList = new ArrayList<>();

    /**
     * 仅客户端使用的属性，用于表示组织架构选中状态 True-选中 False-未选中
     */
    private boolean selected;


    public long getOrgId() {
        return orgId;
    }

    public int getDptId() {
        return dptId;
    }

    public String getDptPath() {
        return dptPath;
    }

    public String getDptName() {
        return dptName;
    }

    public int getDirector() {
        return director;
    }

    public int getParentId() {
        return parentId;
    }

    public List<ParentDepartment> getParentDptList() {
        return parentDptList;
    }

    /**
     * selected has no annotation and is not transient, so Gson still reads and writes it under the
     * key "selected". groupExist below is transient, so Gson skips it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Client-side only: whether the group of this organisation/department exists on this device
     * (the contacts tab marks it before drawing the create-group entry).
     */
    private transient boolean groupExist;

    public void setGroupExist(boolean groupExist) {
        this.groupExist = groupExist;
    }

    public boolean isGroupExist() {
        return groupExist;
    }

}
