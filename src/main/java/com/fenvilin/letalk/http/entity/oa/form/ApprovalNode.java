/*
 * One approval node from JSON: its id and index as longs and the users picked for it.
 */
package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApprovalNode {

    @SerializedName(value = "nodeId")
    private long nodeId;

    @SerializedName(value = "nodeIndex")
    private long nodeIndex;

    /**
     * Starts empty and stays empty if the key is absent, so getSelectLekeUserList is non-null in
     * that case.
     */
    @SerializedName(value = "selectLekeUserList")
    private List<SelectedUser> selectLekeUserList = new ArrayList<>();

    public long getNodeId() {
        return nodeId;
    }

    public long getNodeIndex() {
        return nodeIndex;
    }

    public List<SelectedUser> getSelectLekeUserList() {
        return selectLekeUserList;
    }
}
