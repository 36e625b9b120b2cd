/*
 * Holds one friend request: sender and receiver ids, the verification text, its status, a read
 * flag and an update time. The two constructors differ only in id, and ifActive is set by neither,
 * so it stays 0 until setIfActive is called. Most fields are boxed types, so getters can return
 * null and unboxing them needs a null check.
 */
package com.fenvilin.letalk.datebase.entity;

import java.io.Serializable;

/**
 * 这里只记录了好友申请相关的数据
 */
public class FriendRequestInfo implements Serializable {
    private Long id;
    private Long fromUserId;
    private Long toUserId;
    private String varifyText;
    private Integer status;
    private Integer isRead;
    private Long updated;
    /**
     * The only primitive field; as an int it has no null state and defaults to 0.
     */
    private int ifActive;

    public FriendRequestInfo() {
    }

    public FriendRequestInfo(Long id, Long fromUserId, Long toUserId,
                             String varifyText, Integer status, Integer isRead, Long updated) {
        this.id = id;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.varifyText = varifyText;
        this.status = status;
        this.isRead = isRead;
        this.updated = updated;
    }

    /**
     * Leaves id null, so the object carries no id until setId assigns one.
     */
    public FriendRequestInfo(Long fromUserId, Long toUserId,
                             String varifyText, Integer status, Integer isRead, Long updated) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.varifyText = varifyText;
        this.status = status;
        this.isRead = isRead;
        this.updated = updated;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public String getVarifyText() {
        return varifyText;
    }

    public void setVarifyText(String varifyText) {
        this.varifyText = varifyText;
    }

    public int getIfActive() {
        return ifActive;
    }

    public void setIfActive(int ifActive) {
        this.ifActive = ifActive;
    }
}
