/*
 * Carries a node index, status, node id and list of selected users under the annotated JSON keys.
 * It has setters but no getters, so its values are read only through reflection, as Gson does when
 * serializing.
 */
package com.fenvilin.letalk.imservice.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NodeSelection {

    @SerializedName("nodeIndex")
    private int nodeIndex;

    @SerializedName("doStatus")
    private int doStatus;

    @SerializedName("selectLekeUserList")
    private List<SelectedUser> selectLekeUserList;

    @SerializedName("nodeId")
    private long nodeId;

    public NodeSelection() {
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public void setSelectLekeUserList(List<SelectedUser> selectLekeUserList) {
        this.selectLekeUserList = selectLekeUserList;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

}
