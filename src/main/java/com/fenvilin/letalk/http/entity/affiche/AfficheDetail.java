/*
 * Holds the full content of one announcement as read from JSON: its time values, related lessons,
 * attachments and favorite state. It passes between components as a Parcelable whose lesson and
 * attachment lists are parcelled through the element classes' own CREATORs.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AfficheDetail implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    /**
     * Boxed, so a missing JSON value stays null rather than 0; the three Long fields keep that
     * null through a Parcel because writeValue records a type tag along with the value.
     */
    @SerializedName("createdOn")
    public Long createdOn;
    @SerializedName("start")
    public Long start;
    @SerializedName("end")
    public Long end;
    @SerializedName("lessonList")
    public List<AfficheLesson> lessonList;
    @SerializedName("accessoryList")
    public List<AfficheAccessory> accessoryList;
    /**
     * A Boolean that may be null from JSON; after a Parcel round trip, null becomes false because
     * it is written as a single byte that is 1 only for TRUE.
     */
    @SerializedName("isFavorite")
    public Boolean favorite;

    public List<AfficheAccessory> getAccessoryList() {
        return accessoryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected AfficheDetail(Parcel in) {
        id = in.readString();
        type = in.readInt();
        title = in.readString();
        content = in.readString();
        createdOn = (Long) in.readValue(Long.class.getClassLoader());
        start = (Long) in.readValue(Long.class.getClassLoader());
        end = (Long) in.readValue(Long.class.getClassLoader());
        // A null list written by writeTypedList is read back here as null and an empty list as
        // empty, so callers must still handle a null list.
        lessonList = in.createTypedArrayList(AfficheLesson.CREATOR);
        accessoryList = in.createTypedArrayList(AfficheAccessory.CREATOR);
        favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeValue(createdOn);
        dest.writeValue(start);
        dest.writeValue(end);
        dest.writeTypedList(lessonList);
        dest.writeTypedList(accessoryList);
        dest.writeByte((byte) (Boolean.TRUE.equals(favorite) ? 1 : 0));
    }

    public static final Creator<AfficheDetail> CREATOR = new Creator<AfficheDetail>() {
        @Override
        public AfficheDetail createFromParcel(Parcel in) {
            return new AfficheDetail(in);
        }

        @Override
        public AfficheDetail[] newArray(int size) {
            return new AfficheDetail[size];
        }
    };

    @Override
    public String toString() {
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
                ", isFavorite=" + favorite +
                '}';
    }
}
