/*
 * Holds one announcement's full record as read from JSON by Gson, including its lessons and
 * attachments, and passes it through Parcels. writeToParcel and the Parcel constructor walk the
 * fields in the same order. List items are delegated to the AfficheLesson and AfficheAccessory
 * creators.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Announcement detail. The Parcel form holds id, type, title, content, the three times, both lists
 * and isFavorite.
 */
public class AfficheDetail implements Parcelable {
    @SerializedName("id")public String id;//公告ID
    @SerializedName("type")public int type;//公告类型ID
    @SerializedName("title")public String title;//公告标题
    @SerializedName("content")public String content;//公告内容
    /**
     * The three times are boxed Longs so they can be absent. writeValue and readValue carry a type
     * tag, which lets a null survive the round trip.
     */
    @SerializedName("createdOn")public Long createdOn;//(创建时间)
    @SerializedName("start")public Long start;
    @SerializedName("end")public Long end;
    @SerializedName("lessonList")public List<AfficheLesson> lessonList;
    @SerializedName("accessoryList")public List<AfficheAccessory> accessoryList;//附件列表
    @SerializedName("isFavorite")public Boolean isFavorite;//该公告是否收藏


    /**
     * Returns the list itself, not a copy. It is null when the JSON had no accessoryList and
     * nothing has set it.
     */
    public List<AfficheAccessory> getAccessoryList() {
        return accessoryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeValue(this.createdOn);
        dest.writeValue(this.start);
        dest.writeValue(this.end);
        dest.writeTypedList(this.lessonList);
        dest.writeTypedList(this.accessoryList);
        // isFavorite is stored as one byte: 1 for true, 0 for false or null.
        dest.writeByte(Boolean.TRUE.equals(this.isFavorite) ? (byte) 1 : (byte) 0);
    }

    protected AfficheDetail(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        // Long's class loader is passed to readValue, which decodes either the boxed value or the
        // null that writeValue stored.
        this.createdOn = (Long) in.readValue(Long.class.getClassLoader());
        this.start = (Long) in.readValue(Long.class.getClassLoader());
        this.end = (Long) in.readValue(Long.class.getClassLoader());
        // A list written as null by writeTypedList comes back null here, not empty.
        this.lessonList = in.createTypedArrayList(AfficheLesson.CREATOR);
        this.accessoryList = in.createTypedArrayList(AfficheAccessory.CREATOR);
        // Any non-zero byte reads as true, so a null isFavorite, which was written as 0, returns
        // as false and never as null.
        this.isFavorite = in.readByte() != 0;
    }

    public static final Creator<AfficheDetail> CREATOR = new Creator<AfficheDetail>() {
        @Override
        public AfficheDetail createFromParcel(Parcel source) {
            return new AfficheDetail(source);
        }

        @Override
        public AfficheDetail[] newArray(int size) {
            return new AfficheDetail[size];
        }
    };

    @Override
    public String toString() {
        // Lists print through their elements' toString. The labels afficheLessons and
        // afficheAccessories differ from the field names.
        return "AfficheDetail{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", createdOn=" + createdOn +
                ", start=" + start +
                ", end=" + end +
                ", afficheLessons=" + lessonList +
                ", afficheAccessories=" + accessoryList +
                ", isFavorite=" + isFavorite +
                '}';
    }
}
