package com.fenvilin.letalk.datebase.entity;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

import java.io.Serializable;

/**
 * 所有联系人数据的抽象基类
 */
public abstract class SessionEntity implements Serializable {
    /**
     * Local row key, null until the row is stored. It has no SerializedName, so Gson maps it from
     * the JSON key "id".
     */
    protected Long id;

    @SerializedName("userId")
    protected long peerId;

    @SerializedName("nick")
    protected String mainName;

    @SerializedName("photo")
    protected String avatar;

    protected int updated;

    protected int created;


    public String getAvatar() {
        return avatar;
    }

    public int getCreated() {
        return created;
    }

    public Long getId() {
        return id;
    }


    public String getMainName() {
        return mainName;
    }

    public long getPeerId() {
        return peerId;
    }

    /**
     * @return sessionKey, 由 peerId 和类型生成
     */
    public String getSessionKey() {
        // The key depends on both peerId and the subclass type, so changing either one gives a
        // different session key.
        return SessionKeyBuilder.buildSessionKey(peerId, getType());
    }

    public abstract int getType(); // 从基类中获取不到的, 需要子类来负责实现


    public int getUpdated() {
        return updated;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }
}
