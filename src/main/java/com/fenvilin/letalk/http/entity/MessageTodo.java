/*
 * Holds one to-do message from the server. Gson fills it from the JSON keys in each
 * @SerializedName, and it passes across Android Parcels through the Parcel constructor, CREATOR
 * and writeToParcel, which must keep the same field order. equals and hashCode depend only on id,
 * and toString prints all fields.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageTodo implements Parcelable {

    @SerializedName("closedTime")
    public String closedTime;
    @SerializedName("content")
    public String content;
    @SerializedName("createdOn")
    public String createdOn;
    @SerializedName("href")
    public String href;
    @SerializedName("id")
    public String id;
    /**
     * The JSON keys here are ifFinished and ifRead, not the isFinished and isRead keys that
     * MessageNotify maps, so JSON written for one class does not fill the other's flags.
     */
    @SerializedName("ifFinished")
    public boolean ifFinished;
    @SerializedName("ifRead")
    public boolean ifRead;
    @SerializedName("mobileHref")
    public String mobileHref;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("title")
    public String title;
    @SerializedName("typeIdImage")
    public String typeIdImage;
    @SerializedName("type")
    public int type;
    @SerializedName("typeId")
    public int typeId;


    /**
     * A raw List with no element type, filled by Gson as-is and parcelled with writeList.
     */
    @SerializedName("relKeys")
    public List relKeys;


    /**
     * The only declared constructor takes a Parcel. It follows writeToParcel field by field: five
     * strings, two flag bytes, four strings, two ints, then the list.
     */
    protected MessageTodo(Parcel in) {
        closedTime = in.readString();
        content = in.readString();
        createdOn = in.readString();
        href = in.readString();
        id = in.readString();
        ifFinished = in.readByte() != 0;
        ifRead = in.readByte() != 0;
        mobileHref = in.readString();
        startTime = in.readString();
        title = in.readString();
        typeIdImage = in.readString();
        type = in.readInt();
        typeId = in.readInt();
        relKeys = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<MessageTodo> CREATOR = new Creator<MessageTodo>() {
        @Override
        public MessageTodo createFromParcel(Parcel in) {
            return new MessageTodo(in);
        }

        @Override
        public MessageTodo[] newArray(int size) {
            return new MessageTodo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(closedTime);
        parcel.writeString(content);
        parcel.writeString(createdOn);
        parcel.writeString(href);
        parcel.writeString(id);
        parcel.writeByte((byte) (ifFinished ? 1 : 0));
        parcel.writeByte((byte) (ifRead ? 1 : 0));
        parcel.writeString(mobileHref);
        parcel.writeString(startTime);
        parcel.writeString(title);
        parcel.writeString(typeIdImage);
        parcel.writeInt(type);
        parcel.writeInt(typeId);
        parcel.writeList(relKeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal when the id strings match or both ids are null; read state, titles and every other
     * field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageTodo that = (MessageTodo) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * ifFinished prints as mHasFinished, and ifRead prints as mHasRead.
     */
    @Override
    public String toString() {
        return "MessageTodo{" +
                "mClosedTime='" + closedTime + '\'' +
                ", mContent='" + content + '\'' +
                ", mCreatedOn='" + createdOn + '\'' +
                ", mHref='" + href + '\'' +
                ", mId='" + id + '\'' +
                ", mHasFinished=" + ifFinished +
                ", mHasRead=" + ifRead +
                ", mMobileHref='" + mobileHref + '\'' +
                ", mStartTime='" + startTime + '\'' +
                ", mTitle='" + title + '\'' +
                ", mType=" + type +
                ", mTypeId=" + typeId +
                ", mRelKeys=" + relKeys +
                '}';
    }
}
