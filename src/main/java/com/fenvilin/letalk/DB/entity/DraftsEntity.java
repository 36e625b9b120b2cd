/*
 * Holds a message draft between two ids, with its type, content, creation time and session type,
 * as a Serializable object that compares by value.
 */
package com.fenvilin.letalk.DB.entity;

import java.io.Serializable;

public class DraftsEntity implements Serializable {

    public DraftsEntity() {}

    public DraftsEntity(long fromId, long toId, int type, String content, int createtime, int sessiontype) {
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.content = content;
        this.createtime = createtime;
        this.sessiontype = sessiontype;
    }

    /**
     * The constructor leaves this null, and equals treats two null ids as equal.
     */
    public Long id;
    public long fromId;
    public long toId;
    public int type;
    public String content;
    public int createtime;
    public String extra;  //包括删除的内容  json格式
    public int sessiontype; //草稿类型(session表的type)


    /**
     * extra is left out of equals and hashCode, so drafts that differ only in extra compare equal,
     * although toString still prints it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DraftsEntity that = (DraftsEntity) o;

        if (fromId != that.fromId)
            return false;
        if (toId != that.toId)
            return false;
        if (type != that.type)
            return false;
        if (createtime != that.createtime)
            return false;
        if (sessiontype != that.sessiontype)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        return !(content != null ? !content.equals(that.content) : that.content != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Each long is folded into an int by XOR-ing its high and low halves before being combined
        // with a multiplier of 31.
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        result = 31 * result + (int) (toId ^ (toId >>> 32));
        result = 31 * result + type;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + createtime;
        result = 31 * result + sessiontype;
        return result;
    }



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

}
