/*
 * A member of an organisation as Gson parses it: display name, the organisation and current
 * department ids and names, a director flag, two distinct user ids and a list of simplified
 * department entries. Every field is read-only except lekeNo, which has a setter.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrgUserInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("orgId")
    private long orgId;                       // 机构ID
    @SerializedName("dptId")
    private long dptId;                       // 当前部门ID
    @SerializedName("director")
    private int director;
    @SerializedName("lekeNo")
    private String lekeNo;
    @SerializedName("dptName")
    private String dptName;                   // 当前部门名称
    /**
     * The org-side id is text while lekeUserId is a number; they are separate identifiers, and
     * neither is derived from the other here.
     */
    @SerializedName("userId")
    private String userId;                    // 机构中部门用户ID
    @SerializedName("lekeUserId")
    private long lekeUserId;                  // LETALK USERID
    @SerializedName("dptList")
    private List<DepartmentSimple> dptList;

    /**
     * Gson uses this constructor, so dptList starts empty rather than null when the key is
     * missing.
     */
    public OrgUserInfo() {
        dptList = new ArrayList<>();
    }

    public List<DepartmentSimple> getDptList() {
        return dptList;
    }

    public void setLekeNo(String lekeNo) {
        this.lekeNo = lekeNo;
    }

    public String getName() {
        return name;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getDptId() {
        return dptId;
    }

    public int getDirector() {
        return director;
    }

    public String getLekeNo() {
        return lekeNo;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public String getDptName() {
        return dptName;
    }

    public String getUserId() {
        return userId;
    }
}
