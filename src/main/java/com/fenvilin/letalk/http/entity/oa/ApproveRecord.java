/*
 * Carries one approval step as Gson parses it: who acted, in which organisation, template, row and
 * node, when, and with what action, option and status. Each @SerializedName key repeats its field
 * name, so a field can be renamed in Java without changing the JSON key it reads. Several fields
 * have only getters and are filled solely by deserialization.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;


public class ApproveRecord {

    /**
     * The ids are longs, while nodeIndex and doStatus are ints that keep whatever number the
     * payload sends.
     */
    @SerializedName(value = "orgId")
    private long orgId;
    @SerializedName(value = "templateId")
    private long templateId;
    @SerializedName(value = "rowId")
    private long rowId;
    @SerializedName(value = "approveUserLogoUrl")
    private String approveUserLogoUrl;
    @SerializedName(value = "approveUserId")
    private long approveUserId;
    @SerializedName(value = "approveDptId")
    private long approveDptId;
    @SerializedName(value = "approveUserName")
    private String approveUserName;
    /**
     * approveDate has no setter, so a record built by hand keeps it at 0 unless it is parsed.
     */
    @SerializedName(value = "approveDate")
    private long approveDate;
    /**
     * Action, option and workflow status arrive as free strings, not enums; any value the server
     * sends is stored unchanged, and the field is null when its key is absent.
     */
    @SerializedName(value = "approveAction")
    private String approveAction;
    @SerializedName(value = "approveOption")
    private String approveOption;
    @SerializedName(value = "nodeIndex")
    private int nodeIndex;
    @SerializedName(value = "nodeId")
    private long nodeId;
    /**
     * doStatus is an int and approveWfStatus is a String; they come from separate keys, and
     * nothing here keeps them consistent.
     */
    @SerializedName(value = "doStatus")
    private int doStatus;
    @SerializedName(value = "approveWfStatus")
    private String approveWfStatus;


    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getApproveUserLogoUrl() {
        return approveUserLogoUrl;
    }

    public long getApproveUserId() {
        return approveUserId;
    }

    public void setApproveUserId(long approveUserId) {
        this.approveUserId = approveUserId;
    }

    public void setApproveDptId(long approveDptId) {
        this.approveDptId = approveDptId;
    }

    public String getApproveUserName() {
        return approveUserName;
    }

    public void setApproveUserName(String approveUserName) {
        this.approveUserName = approveUserName;
    }

    public long getApproveDate() {
        return approveDate;
    }

    public String getApproveAction() {
        return approveAction;
    }

    public String getApproveOption() {
        return approveOption;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public String getApproveWfStatus() {
        return approveWfStatus;
    }
}
