/*
 * Records one member of a group: the member's peerId, the group's id, and the nick and remark
 * shown for that member. equals and hashCode use peerId, nick and remark but not id or groupId, so
 * the same person with the same nick and remark in two groups compares equal.
 */
package com.fenvilin.letalk.DB.entity;

public class GroupMember {
    private long groupId;
    private Long id;

    private String nick;
    private String remark;
    private long peerId;


    public GroupMember() {

    }

    public GroupMember(Long id) {
        this.id = id;
    }

    public GroupMember(Long id, String nick, String remark, long peerId, long groupId) {
        this.id = id;
        this.nick = nick;
        this.remark = remark;
        this.peerId = peerId;
        this.groupId = groupId;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GroupMember that = (GroupMember) obj;

        if (peerId != that.peerId) return false;
        if (nick != null ? !nick.equals(that.nick) : that.nick != null) return false;
        // The double negation returns true only when both remarks are null or both are equal
        // strings.
        return !(remark != null ? !remark.equals(that.remark) : that.remark != null);

    }

    public long getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public long getPeerId() {
        return peerId;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int hashCode() {
        int result = nick != null ? nick.hashCode() : 0;
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        // Example: with nick and remark null and peerId 7, the result is 31*(31*0+0)+7 = 7.
        result = 31 * result + (int) (peerId ^ (peerId >>> 32));
        return result;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
