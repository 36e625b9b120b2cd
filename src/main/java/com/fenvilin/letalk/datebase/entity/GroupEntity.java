/*
 * Holds one group chat as a session. It extends SessionEntity with the group's type, creator,
 * member count, version, shield and verify status, notice publisher, time and text, existence
 * status, org and department IDs, and auto-create type. The long constructor fills all of these
 * plus the session fields in one call, and the member list is attached afterwards through
 * setMemberList. Each group also carries its own pinyin and search elements. It does not override
 * equals or hashCode, so two GroupEntity objects are equal only when they are the same instance.
 */
package com.fenvilin.letalk.datebase.entity;

import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper.PinyinElement;

import java.util.List;

/**
 * 群组
 */

public class GroupEntity extends SessionEntity {

    /**
     * 群类型
     */
    private int groupType;


    /**
     * 群创建者
     */
    private long creatorId;

    /**
     * 群成员个数
     */
    private int userCnt;

    /**
     * 群版本信息
     */
    private int version;

    /**
     * 消息屏蔽状态
     */
    private int shieldStatus;

    /**
     * 是否需要认证
     */
    private int verifyStatus;

    /**
     * 群公告发布者ID
     */
    private Long publisherId;

    /**
     * 群公告发布时间
     */
    private Integer publishTime;

    /**
     * 群公告内容
     */
    private String noticeContent;
    /**
     * 群是否存在
     */
    private int groupStatus;

    /**
     *  群所属组织ID
     */
    private int groupOrgId;

    /**
     *  群所属部门ID
     */
    private int groupDptId;

    /**
     * 自动创建群类型
     */
    private int autoGroupType;


    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getPeerId() {
        return peerId;
    }

    @Override
    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public String getMainName() {
        return mainName;
    }

    @Override
    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The creator is a plain long, so an unset creator reads as 0 rather than null.
     */
    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getUserCnt() {
        return userCnt;
    }

    public void setUserCnt(int userCnt) {
        this.userCnt = userCnt;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getShieldStatus() {
        return shieldStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    @Override
    public int getCreated() {
        return created;
    }

    @Override
    public void setCreated(int created) {
        this.created = created;
    }

    @Override
    public int getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public Long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(Long publisherId) {
        this.publisherId = publisherId;
    }

    public Integer getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Integer publishTime) {
        this.publishTime = publishTime;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    /**
     * 群聊会话类型
     */
    @Override
    public int getType() {
        // Fixed at 2 for every group, the counterpart of ContactEntity's 1.
        return 2;
    }



    /**
     * Leaves every field at its default: memberList and the notice fields publisherId, publishTime
     * and noticeContent are null, and the int fields declared here are 0.
     */
    public GroupEntity() {
    }

    /**
     * Sets only the id; the setters or the full constructor fill the rest.
     */
    public GroupEntity(Long id) {
        this.id = id;
    }

    /**
     * Null until setMemberList is called, since no constructor sets it; getMemberList returns the
     * stored list itself, so callers should check for null.
     */
    private List<GroupMemberEntity> memberList;
    /**
     * 以下是便于处理临时变量
     */
    private PinyinElement pinyinElement = new PinyinElement();
    /**
     * Created with the object, one pair per group; the getters return these same instances to be
     * filled in place.
     */
    private SearchElement searchElement = new SearchElement();

    /**
     * Copies all nineteen arguments into their fields, including id, peerId, mainName, avatar,
     * created and updated. publisherId and publishTime are boxed, so null may be passed for a
     * group with no notice; the member list is not among the arguments.
     */
    public GroupEntity(Long id, long peerId, int groupType, String mainName, String avatar,
                       long creatorId, int userCnt, int version, int shieldStatus,
                       int created, int updated, int verifyStatus, Long publisherId,
                       Integer publishTime, String noticeContent, int groupStatus,int groupOrgId,
                       int groupDptId,int autoGroupType) {
        this.id = id;
        this.peerId = peerId;
        this.groupType = groupType;
        this.mainName = mainName;
        this.avatar = avatar;
        this.creatorId = creatorId;
        this.userCnt = userCnt;
        this.version = version;
        this.shieldStatus = shieldStatus;
        this.created = created;
        this.updated = updated;
        this.verifyStatus = verifyStatus;
        this.publisherId = publisherId;
        this.publishTime = publishTime;
        this.noticeContent = noticeContent;
        this.groupStatus = groupStatus;
        this.groupOrgId = groupOrgId;
        this.groupDptId = groupDptId;
        this.autoGroupType = autoGroupType;
    }

    public List<GroupMemberEntity> getMemberList() {
        return memberList;
    }

    public PinyinElement getPinyinElement() {
        return pinyinElement;
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    /**
     * Keeps the list reference as passed, without copying it, and does not update userCnt from its
     * size.
     */
    public void setMemberList(List<GroupMemberEntity> memberList) {
        this.memberList = memberList;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public int getGroupOrgId() {
        return groupOrgId;
    }

    public int getGroupDptId() {
        return groupDptId;
    }

    public void setGroupOrgId(int groupOrgId) {
        this.groupOrgId = groupOrgId;
    }

    public void setGroupDptId(int groupDptId) {
        this.groupDptId = groupDptId;
    }

    public int getAutoGroupType() {
        return autoGroupType;
    }

    public void setAutoGroupType(int autoGroupType) {
        this.autoGroupType = autoGroupType;
    }
}
