/*
 * Describes an approval step with a settable node index, node id, chosen users and doStatus value,
 * for building or reading JSON.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApprovalStep {

    /**
     * nodeIndex and nodeId are ints here but longs in ApprovalNode, so values copied from a node
     * must be cast down.
     */
    @SerializedName(value = "nodeIndex")
    private int nodeIndex;

    @SerializedName(value = "nodeId")
    private int nodeId;

    /**
     * No initializer, so this list is null when the key is absent or before setSelectLekeUserList
     * is called.
     */
    @SerializedName(value = "selectLekeUserList")
    private List<ApprovalUser> selectLekeUserList;

    /**
     * doStatus has a setter but no getter.
     */
    @SerializedName(value = "doStatus")
    private int doStatus;

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public List<ApprovalUser> getSelectLekeUserList() {
        return selectLekeUserList;
    }

    public void setSelectLekeUserList(List<ApprovalUser> selectLekeUserList) {
        this.selectLekeUserList = selectLekeUserList;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }
}
