/*
 * Body of an approve action: the caller sets the opinion text, department, user, organization, row
 * and per-node user selections, and Gson writes them under the annotated keys.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.imservice.entity.NodeSelection;

import java.util.List;

public class ApproveRequest {

    @SerializedName(value = "approveOption")
    private String approveOption;

    @SerializedName(value = "dptId")
    private long dptId;

    /**
     * lekeUserId can be set but has no getter.
     */
    @SerializedName(value = "lekeUserId")
    private long lekeUserId;

    @SerializedName(value = "orgId")
    private long orgId;

    /**
     * rowId is an int while the FormItem accessors return a long, so filling it needs
     * setRowId((int) item.getRowId()); FormListItem and WorkflowItem hold rowId as an int to begin
     * with, so the cast loses nothing for them.
     */
    @SerializedName(value = "rowId")
    private int rowId;

    @SerializedName(value = "selectApproveUserList")
    private List<NodeSelection> selectApproveUserList;

    public String getApproveOption() {
        return approveOption;
    }

    public void setApproveOption(String approveOption) {
        this.approveOption = approveOption;
    }

    public long getDptId() {
        return dptId;
    }

    public void setDptId(long dptId) {
        this.dptId = dptId;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public List<NodeSelection> getSelectApproveUserList() {
        return selectApproveUserList;
    }

    /**
     * The list reference is stored as given, not copied, so later changes to that list show up in
     * this request.
     */
    public void setSelectApproveUserList(List<NodeSelection> selectApproveUserList) {
        this.selectApproveUserList = selectApproveUserList;
    }
}
