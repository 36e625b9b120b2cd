/*
 * Describes one chosen user with id, real name, icon and node id, serialized by Gson under the
 * annotated keys; NodeSelection holds a list of these. Only setters exist, so values are read out
 * only through reflection.
 */
package com.fenvilin.letalk.imservice.entity;

import com.google.gson.annotations.SerializedName;

public class SelectedUser {

    @SerializedName("lekeUserId")
    private long lekeUserId;

    @SerializedName("trueName")
    private String trueName;

    @SerializedName("userIcon")
    private String userIcon;

    @SerializedName("nodeId")
    private long nodeId;

    public SelectedUser() {
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

}
