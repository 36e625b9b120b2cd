/*
 * Holds one contact as a one-to-one chat session. It extends SessionEntity with the contact's
 * remark, real name, IM account, sex, school list, friendship and activation flags, and a local
 * path. The long constructors fill the row fields in one call, while org and department IDs, the
 * school list and the school JSON are set separately. Each contact carries its own pinyin and
 * search elements, and getSectionName reads the first pinyin letter. Equality and hash use only
 * peerId and leId, so two objects for the same contact match whatever their other fields hold.
 */
package com.fenvilin.letalk.datebase.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper.PinyinElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人entity
 */

public class ContactEntity extends SessionEntity {
    /**
     * 用户状态，默认-1
     */
    private int status = -1;
    /**
     * 用户备注
     */
    private String remark;

    /**
     * 用户的真实姓名
     */
    @SerializedName(value = "userName")
    private String realName;

    /**
     * im的账户标识
     */
    @SerializedName(value = "loginName")
    private String leId;

    /**
     * 性别
     */
    @SerializedName(value = "sex")
    private Integer sex;
    /**
     * 关联学校列表
     */
    @SerializedName(value = "nowRoleSchoolList")
    private List<RoleSchoolInfo> mSchools = new ArrayList<>();

    /**
     * 关联学校列表
     */
    private String mSchoolJson;
    /**
     * 是否同步到本地操作
     */
    private int isSync = 0;


    /**
     * 好友关系类型
     */
    private int friendType;

    /**
     * 是否激活
     */
    private int ifActive;

    /**
     * 身份认证描述
     */
    private String varificationText;


    /**
     * Organisation and department IDs are not set by any constructor; they stay 0 until setOrgId
     * and setDptId are called.
     */
    private int mOrgId;
    private int mDptId;

    /**
     * 以下是便于处理临时变量
     */
    private PinyinElement pinyinElement = new PinyinElement();
    /**
     * Each contact gets its own PinyinElement and SearchElement; the getters hand out these same
     * objects, so callers fill them in place rather than replace them.
     */
    private SearchElement searchElement = new SearchElement();

    /**
     * 本地路径
     */
    private String localPath;


    public ContactEntity(){};

    public ContactEntity(Long id) {
        this.id = id;
    }

    /**
     * Fills every row field in one call, including id, peerId, mainName, avatar, created and
     * updated, which are not declared in this class. The int sex is boxed into the Integer field,
     * so sex is never null after this constructor, and localPath stays null.
     */
    public ContactEntity(Long id, long peerId, String mainName, String avatar, String remark, int ifActive,
                         String varificationText, String realName, String leId, int sex,
                         int status, int created, int updated, int friendType, int isSync) {
        this.id = id;
        this.peerId = peerId;
        this.mainName = mainName;
        this.avatar = avatar;
        this.remark = remark;
        this.realName = realName;
        this.leId = leId;
        this.sex = sex;
        this.status = status;
        this.created = created;
        this.updated = updated;
        this.friendType = friendType;
        this.isSync = isSync;
        this.ifActive = ifActive;
        this.varificationText = varificationText;
    }

    /**
     * Same as the previous constructor plus localPath; the school list, school JSON and org and
     * department IDs still keep their defaults.
     */
    public ContactEntity(Long id, long peerId, String mainName, String avatar, String remark, int ifActive,
                         String varificationText, String realName, String leId, int sex,
                         int status, int created, int updated, int friendType, int isSync, String localPath) {
        this.id = id;
        this.peerId = peerId;
        this.mainName = mainName;
        this.avatar = avatar;
        this.remark = remark;
        this.realName = realName;
        this.leId = leId;
        this.sex = sex;
        this.status = status;
        this.created = created;
        this.updated = updated;
        this.friendType = friendType;
        this.isSync = isSync;
        this.ifActive = ifActive;
        this.varificationText = varificationText;
        this.localPath = localPath;
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getLeId() {
        return leId;
    }

    public void setLeId(String leId) {
        this.leId = leId;
    }

    /**
     * Returns the boxed value, which is null for a contact built by the no-argument or id-only
     * constructor until setSex is called, so unboxing it to int can throw.
     */
    public Integer getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }


    /**
     * Returns the list held by this entity, not a copy, so a caller's additions change this
     * contact; it starts empty, but setSchools can replace it, even with null.
     */
    public List<RoleSchoolInfo> getSchools() {
        return mSchools;
    }

    public void setSchools(List<RoleSchoolInfo> schools) {
        this.mSchools = schools;
    }

    /**
     * This string and the school list are stored independently; nothing in this class keeps one in
     * step with the other.
     */
    public String getSchoolJson() {
        return mSchoolJson;
    }

    public void setSchoolJson(String schoolJson) {
        this.mSchoolJson = schoolJson;
    }

    /**
     * 单聊会话类型
     */
    @Override
    public int getType() {
        // Fixed at 1 for every contact, against 2 in GroupEntity, so callers can branch on the
        // session kind without instanceof.
        return 1;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public int getIfActive() {
        return ifActive;
    }

    public void setIfActive(int ifActive) {
        this.ifActive = ifActive;
    }

    public String getVarificationText() {
        return varificationText;
    }

    public void setVarificationText(String varificationText) {
        this.varificationText = varificationText;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public int getDptId() {
        return mDptId;
    }

    public void setOrgId(int orgId) {
        this.mOrgId = orgId;
    }

    public void setDptId(int dptId) {
        this.mDptId = dptId;
    }

    public PinyinElement getPinyinElement() {
        return pinyinElement;
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    public String getSectionName(){
        // Yields the first character of the stored pinyin, e.g. "zhangsan" gives "z", and an empty
        // string when the pinyin is null or empty, so section headers never get null.
        return TextUtils.isEmpty(pinyinElement.pinyin) ? "" : pinyinElement.pinyin.substring(0,1);
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can also compare equal.
        if (!(o instanceof ContactEntity)) {
            return false;
        }

        ContactEntity user = (ContactEntity) o;

        // Only peerId and leId decide equality; remark, names, status and the other fields are
        // ignored, so an edited copy still equals the stored one.
        if (peerId != user.peerId) {
            return false;
        }
        if (leId != null ? !leId.equals(user.leId) : user.leId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals to keep the hash contract. For example, leId
        // null and peerId 5 give 31 * 0 + (5 ^ 0) = 5; the shift folds the high 32 bits of the
        // long into the int.
        int result = leId != null ? leId.hashCode() : 0;
        result = 31 * result + (int) (peerId ^ (peerId >>> 32));
        return result;
    }

}
