/*
 * Represents a chat group, combining the peer fields from PeerEntity with group settings, the
 * creator id, a notice (publisher, time, text) and an optional cached member list. The list starts
 * null, is filled only through setMemberList, and resetMemberList drops it again. A PinyinElement
 * and a SearchElement are created with each instance and, unlike in FriendInfo, can be replaced
 * through setters.
 */
package com.fenvilin.letalk.DB.entity;

import com.fenvilin.letalk.DB.dao.DaoSession;
import com.fenvilin.letalk.DB.dao.GroupDao;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinUtils;

import java.io.Serializable;
import java.util.List;

public class GroupEntity extends PeerEntity implements Serializable {
    /**
     * 群类型
     */
    private int groupType;
    /**
     * Stored on its own; setMemberList and resetMemberList do not change it.
     */
    private int userCnt;
    private int version;
    private int shieldStatus;
    private long creatorId;
    /**
     * Null until setMemberList is called and null again after resetMemberList, so callers must
     * treat null as no cached list.
     */
    private List<GroupMember> memberList;
    /**
     * Marked transient, so Java serialization skips these fields and Gson, which ignores transient
     * fields by default, does not map them either; after deserialization both are null.
     */
    private transient DaoSession daoSession;
    private transient GroupDao myDao;
    /**
     * Set up with each new object. setPinyinElement can replace it, including with null, after
     * which getPinyinElement returns null.
     */
    private PinyinUtils.PinyinElement pinyinElement = new PinyinUtils.PinyinElement();
    private SearchElement searchElement = new SearchElement();

    private int verifyStatus;
    /**
     * The notice fields are boxed so a group without a notice can hold null; unboxing them into
     * long or int without a check throws NullPointerException.
     */
    private Long publisherId;
    private Integer publishTime;
    private String noticeContent;


    public GroupEntity() {

    }

    public GroupEntity(Long id) {
        this.id = id;
    }
    /**
     * Sets every stored field except memberList, which stays null. The pinyin and search elements
     * keep the objects they were created with.
     */
    public GroupEntity(
            Long id,
            long peerId,
            int groupType,
            String mainName,
            String avatar,
            long creatorId,
            int userCnt,
            int version,
            int shieldStatus,
            int created,
            int updated,
            int verifyStatus,
            Long publisherId,
            Integer publishTime,
            String noticeContent) {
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

    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getCreated() {
        return created;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getMainName() {
        return mainName;
    }

    public List<GroupMember> getMemberList() {
        return memberList;
    }

    @Override
    public long getPeerId() {
        return peerId;
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    public int getShieldStatus() {
        return shieldStatus;
    }

    /**
     * Returns 2 for every instance, so all groups look alike to callers branching on getType.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getUpdated() {
        return updated;
    }

    public int getUserCnt() {
        return userCnt;
    }

    public int getVersion() {
        return version;
    }


    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void setCreated(int created) {
        this.created = created;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public void setMemberList(List<GroupMember> memberList) {
        this.memberList = memberList;
    }

    @Override
    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setSearchElement(SearchElement searchElement) {
        this.searchElement = searchElement;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    @Override
    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public void setUserCnt(int userCnt) {
        this.userCnt = userCnt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 清空缓存的成员列表
     */
    public synchronized void resetMemberList() {
        // Drops only the reference; the GroupMember objects remain reachable by anyone who kept
        // the old list.
        memberList = null;
    }

    public Integer getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Integer publishTime) {
        this.publishTime = publishTime;
    }

    public Long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(Long publisherId) {
        this.publisherId = publisherId;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public PinyinUtils.PinyinElement getPinyinElement() {
        return pinyinElement;
    }

    public void setPinyinElement(PinyinUtils.PinyinElement pinyinElement) {
        this.pinyinElement = pinyinElement;
    }
}
