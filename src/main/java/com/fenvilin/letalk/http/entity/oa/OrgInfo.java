/*
 * Describes one organisation as Gson reads it: its name, numeric id, a manager flag and its
 * department list. It also carries two client-side flags, one for selection and one for whether
 * the group exists. The department list starts empty.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构信息
 */
public class OrgInfo {
    @SerializedName("orgName")
    private String orgName;
    @SerializedName("orgId")
    private int orgId;
    /**
     * This raw int flag is exposed through getManagerFlag rather than a boolean getter, so callers
     * compare the number themselves.
     */
    @SerializedName("isManager")
    private int isManager;
    @SerializedName("dptList")
    private List<DepartmentDetail> dptList;
    /**
     * This flag is neither annotated nor transient, so Gson would still read or write a selected
     * key; the UI toggles it through setSelected.
     */
    private boolean selected;

    /**
     * Gson builds objects through this constructor, so dptList is an empty list rather than null
     * when the payload omits that key.
     */
    public OrgInfo() {
        this.dptList = new ArrayList<>();
    }

    public String getOrgName() {
        return orgName;
    }

    public int getManagerFlag() {
        return isManager;
    }

    public List<DepartmentDetail> getDptList() {
        return dptList;
    }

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

    public int getOrgId() {
        return orgId;
    }
}
