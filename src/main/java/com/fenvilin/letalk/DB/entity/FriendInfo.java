/*
 * Represents a friend contact by combining the peer fields kept in PeerEntity (id, peerId,
 * mainName, avatar, created, updated) with friend data that Gson maps from keys such as "userName"
 * and "loginName". Each instance owns a PinyinElement and a SearchElement created with the object,
 * and getSectionName reads that pinyin to give a one-letter index heading. Identity is peerId plus
 * leId only, so equals and hashCode ignore remark, status and every other field.
 */
package com.fenvilin.letalk.DB.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinUtils;

import java.io.Serializable;

public class FriendInfo extends PeerEntity implements Serializable {
    @SerializedName("userName")
    private String realName;
    @SerializedName("loginName")
    private String leId;
    @SerializedName("sex")
    private Integer sex;
    private String remark;
    /**
     * An object built without an explicit status reads -1 rather than 0. That includes objects
     * from the no-argument constructor and from Gson when the JSON has no status.
     */
    private int status = -1;
    private int friendType;
    private int isSync = 0;
    private int ifActive;
    private String varificationText;
    private String localPath;

    /**
     * Created with each instance and never replaced, since this class has no setter for it;
     * callers fill it through the getter.
     */
    private PinyinUtils.PinyinElement pinyinElement = new PinyinUtils.PinyinElement();
    private SearchElement searchElement = new SearchElement();

    public FriendInfo() {
    }

    public FriendInfo(Long id) {
        this.id = id;
    }

    /**
     * Fills every stored field except localPath, which stays null. The int sex is boxed into the
     * Integer field, so an object built here never has a null sex.
     */
    public FriendInfo(
            Long id,
            long peerId,
            String mainName,
            String avatar,
            String remark,
            int ifActive,
            String varificationText,
            String realName,
            String leId,
            int sex,
            int status,
            int created,
            int updated,
            int friendType,
            int isSync) {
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
     * Same as the constructor above, with localPath also set.
     */
    public FriendInfo(Long id, long peerId, String mainName,
                      String avatar, String remark, int ifActive,
                      String varificationText, String realName, String leId,
                      int sex, int status, int created, int updated, int friendType, int isSync, String localPath) {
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
    public int getType() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also rejects null, so no separate null check is needed, and it accepts
        // subclasses as well.
        if (!(obj instanceof FriendInfo)) return false;

        FriendInfo that = (FriendInfo) obj;

        if (peerId != that.peerId) return false;
        // Once the peerIds match, leId alone decides. Two objects with the same peerId and both
        // leId null are equal even if their names or remarks differ.
        if (leId != null) {
            return leId.equals(that.leId);
        } else {
            return that.leId == null;
        }

    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public String getMainName() {
        return this.mainName;
    }

    @Override
    public long getPeerId() {
        return this.peerId;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getLeId() {
        return this.leId;
    }

    public int getFriendType() {
        return this.friendType;
    }

    @Override
    public int getUpdated() {
        return this.updated;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public int getCreated() {
        return this.created;
    }

    public int getIsSync() {
        return this.isSync;
    }

    public String getRemark() {
        return this.remark;
    }

    public int getIfActive() {
        return ifActive;
    }

    public String getVarificationText() {
        return varificationText;
    }

    public Integer getSex() {
        return sex;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    @Override
    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setLeId(String leId) {
        this.leId = leId;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    @Override
    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setCreated(int created) {
        this.created = created;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setIfActive(int ifActive) {
        this.ifActive = ifActive;
    }

    public void setVarificationText(String varificationText) {
        this.varificationText = varificationText;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    public PinyinUtils.PinyinElement getPinyinElement() {
        return pinyinElement;
    }

    /**
     * Returns the first character of the pinyin, or an empty string when the pinyin is null or
     * empty, so substring never runs on an empty value. For pinyin "zhang" the section is "z".
     */
    public String getSectionName() {
        return TextUtils.isEmpty(pinyinElement.pinyin) ? "" : pinyinElement.pinyin.substring(0, 1);
    }

    @Override
    public int hashCode() {
        int result = leId != null ? leId.hashCode() : 0;
        // Folds the 64-bit peerId into 32 bits by XOR of its high and low halves. With leId null
        // and peerId 5 the result is 31*0 + 5 = 5.
        result = 31 * result + (int) (peerId ^ (peerId >>> 32));
        return result;
    }
}
