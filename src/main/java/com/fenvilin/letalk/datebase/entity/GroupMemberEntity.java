/*
 * Holds one member of one group, identified by peerId and groupId, with nickname, remark, role and
 * org and department IDs. Equality looks only at peerId, groupId, groupRole and whether the remark
 * is empty, and hashCode mixes exactly those, so the two agree.
 */
package com.fenvilin.letalk.datebase.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 群组中的成员 entity
 */

public class GroupMemberEntity implements Serializable{
    /**
     * Boxed so it can be null before an id is assigned; equals and hashCode ignore it.
     */
    private Long id;

    /**
     * 群成员表昵称
     */
    private String nick;

    /**
     * 群成员备注
     */
    private String remark;

    /**
     * 聊天用户ID
     */
    private long peerId;

    /**
     * 群ID
     */
    private long groupId;

    /**
     * 群角色类型
     */
    private int groupRole;

    /**
     * 所属组织
     */
    private int orgId;

    /**
     * 所属部门
     */
    private int dptId;

    public GroupMemberEntity() {
    }

    public GroupMemberEntity(Long id) {
        this.id = id;
    }

    public GroupMemberEntity(Long id, String nick, String remark, long peerId, long groupId, int groupRole, int orgId, int dptId) {
        this.id = id;
        this.nick = nick;
        this.remark = remark;
        this.peerId = peerId;
        this.groupRole = groupRole;
        this.groupId = groupId;
        this.orgId = orgId;
        this.dptId = dptId;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getPeerId() {
        return peerId;
    }

    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getDptId() {
        return dptId;
    }

    public void setDptId(int dptId) {
        this.dptId = dptId;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupMemberEntity that = (GroupMemberEntity) o;

        if (peerId != that.peerId) return false;
        if (groupId != that.groupId) return false;
        if (groupRole != that.groupRole) return false;
        // Remarks are compared only by emptiness. Both empty (null or "") means equal, exactly one
        // empty means unequal, and two non-empty remarks are equal even with different text, e.g.
        // "a" and "b". The fields nick, id, orgId and dptId never take part.
        if (TextUtils.isEmpty(remark) && TextUtils.isEmpty(that.remark)) return true;
        if ((TextUtils.isEmpty(remark) && !TextUtils.isEmpty(that.remark))) return false;
        if ((!TextUtils.isEmpty(remark) && TextUtils.isEmpty(that.remark))) return false;
        return true;

    }

    @Override
    public int hashCode() {
        // Uses the same inputs as equals, with the remark reduced to 0 or 1. For example,
        // groupRole 1, peerId 7, groupId 3 and remark "a" give 1, then 31*1+7=38, then
        // 31*38+3=1181, then 31*1181+1=36612.
        int result = 0;
        result = 31 * result + groupRole;
        result = 31 * result + (int) (peerId ^ (peerId >>> 32));
        result = 31 * result + (int) (groupId ^ (groupId >>> 32));
        result = 31 * result + (TextUtils.isEmpty(remark) ? 0 : 1);
        return result;
    }
}
