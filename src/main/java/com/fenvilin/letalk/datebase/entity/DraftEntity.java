/*
 * Holds one unsent message draft between a sender and a receiver, with message type, text,
 * creation time, an extra string and session type, all as public fields. Two drafts are equal when
 * every field except extra matches, and hashCode mixes those same fields.
 */
package com.fenvilin.letalk.datebase.entity;

import java.io.Serializable;

/**
 * @Description: 草稿实体类
 */


public class DraftEntity implements Serializable{
    /**
     * Boxed so it can be null; the six-argument constructor leaves it null, and equals then treats
     * two null ids as matching.
     */
    public Long id;
    /**
     * e.g. 发送方Id
     */
    public long fromId;
    /**
     * e.g. 接收方Id
     */
    public long toId;

    /**
     * 消息类型
     */
    public int type;

    /**
     * 草稿内容
     */
    public String content;

    /**
     * 创建时间
     */
    public int createtime;

    public String extra;

    /**
     * 会话类型
     */
    public int sessiontype;

    public DraftEntity(long fromId, long toId, int type, String content, int createtime, int sessiontype) {
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.content = content;
        this.createtime = createtime;
        this.sessiontype = sessiontype;
    }

    public DraftEntity(){}

    @Override
    public String toString() {
        return "DraftsEntity{" +
                "id=" + id +
                ", fromId=" + fromId +
                ", toId=" + toId +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", createtime=" + createtime +
                ", extra='" + extra + '\'' +
                ", sessiontype=" + sessiontype +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so an instance of a subclass never
        // equals a plain DraftEntity.
        if (o == null || getClass() != o.getClass()) return false;

        DraftEntity that = (DraftEntity) o;

        if (fromId != that.fromId) return false;
        if (toId != that.toId) return false;
        if (type != that.type) return false;
        if (createtime != that.createtime) return false;
        if (sessiontype != that.sessiontype) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return content != null ? content.equals(that.content) : that.content == null;

    }

    @Override
    public int hashCode() {
        // Starts from id (0 when null) and folds each long by xoring its high and low 32 bits,
        // covering exactly the fields compared in equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        result = 31 * result + (int) (toId ^ (toId >>> 32));
        result = 31 * result + type;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + createtime;
        result = 31 * result + sessiontype;
        return result;
    }
}
