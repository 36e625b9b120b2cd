/*
 * Describes one system message or to-do item as Gson reads it from JSON, plus a local selection
 * flag. The long constructor turns integer flags into booleans. Equality and hashing rest on the
 * message id alone, so collections treat two copies with the same id as one entry.
 */
package com.fenvilin.letalk.DB.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemMessageDetail implements Serializable{
    @SerializedName("id")
    public String id;

    @SerializedName("typeId")
    public long typeId;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("createdOn")
    public Long createdOn;

    @SerializedName("startTime")
    public Long startTime;

    @SerializedName("closedTime")
    public Long closedTime;

    @SerializedName("isRead")
    public boolean isRead;

    @SerializedName("isFavorite")
    public boolean isFavorite;

    @SerializedName("isFinished")
    public Boolean isFinished;

    @SerializedName("todoType")
    public int todoType;

    @SerializedName("href")
    public String href;

    @SerializedName("mobileHref")
    public String mobileHref;

    @SerializedName("category")
    public int category;

    public boolean select;//是否被选中标志位

    public SystemMessageDetail(){

    }

    /**
     * typeId and category are not parameters here and stay 0.
     */
    public SystemMessageDetail(String id, String title, String content, Long createdOn, Long startTime, Long closedTime, int isRead, int isFavorite, int isFinished, boolean isReady, int todoType, String href, String mobileHref) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createdOn = createdOn;
        this.startTime = startTime;
        this.closedTime = closedTime;
        // A value of 0 yields true and any other value yields false; for example, isRead 0 sets
        // isRead to true, and 2 sets it to false.
        if(isRead == 0){
            this.isRead = true;
        }else{
            this.isRead = false;
        }
        if(isFavorite == 0){
            this.isFavorite = true;
        }else{
            this.isFavorite = false;
        }
        // isFinished works as a presence flag: 1 copies isReady into the field, and anything else
        // leaves it null. For example, (1, false) gives false and (0, true) gives null.
        if(isFinished == 1){
            this.isFinished = isReady;
        }else{
            this.isFinished = null;
        }
        this.todoType = todoType;
        this.href = href;
        this.mobileHref = mobileHref;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SystemMessageDetail cityInfo = (SystemMessageDetail) obj;
        // Two messages with null ids count as equal, and hashCode below returns 0 for both to stay
        // consistent.
        return id != null ? id.equals(cityInfo.id) : cityInfo.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
