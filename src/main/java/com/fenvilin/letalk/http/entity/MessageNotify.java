/*
 * Holds one message notification from the server. Gson fills the public fields from the JSON keys
 * named in each @SerializedName, and Parcelable lets an instance pass through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR joins the two. equals and hashCode rest on id alone, and toString prints every field for
 * logging.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class   MessageNotify implements Parcelable {

    @SerializedName("businessType")
    public int businessType;
    @SerializedName("category")
    public int category;
    /**
     * Times such as closeTime, createdOn and expireTime stay as the raw strings the JSON carries;
     * nothing here parses them or checks their format.
     */
    @SerializedName("closeTime")
    public String closeTime;
    @SerializedName("content")
    public String content;
    @SerializedName("createdOn")
    public String createdOn;
    @SerializedName("expireTime")
    public String expireTime;
    @SerializedName("favoriteTime")
    public String favoriteTime;
    @SerializedName("href")
    public String href;
    @SerializedName("id")
    public String id;
    @SerializedName("isDeleted")
    public boolean isDeleted;
    @SerializedName("isFavorite")
    public boolean isFavorite;
    @SerializedName("isFinished")
    public boolean isFinished;
    @SerializedName("isRead")
    public boolean isRead;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("title")
    public String title;
    @SerializedName("modifiedOn")
    public String modifiedOn;
    @SerializedName("type")
    public int type;
    @SerializedName("userId")
    public int userId;
    @SerializedName("validTime")
    public String validTime;
    @SerializedName("mobileHref")
    public String mobileHref;
    /**
     * A raw List with no element type, so Gson fills it with whatever JSON values arrive; the
     * Parcel code handles it through writeList and readArrayList.
     */
    @SerializedName("relKeys")
    public List relKeys;

    /**
     * Leaves every field at its Java default (0, false or null) until Gson or the caller sets it.
     */
    public MessageNotify() {
    }


    /**
     * Reads fields in the exact order writeToParcel writes them, which is not the declaration
     * order: href and id come before expireTime and favoriteTime. Moving a read here without
     * moving the matching write shifts every later value into the wrong field.
     */
    protected MessageNotify(Parcel in) {
        businessType = in.readInt();
        category = in.readInt();
        closeTime = in.readString();
        content = in.readString();
        createdOn = in.readString();
        href = in.readString();
        id = in.readString();
        expireTime = in.readString();
        favoriteTime = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isDeleted = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        isFinished = in.readByte() != 0;
        isRead = in.readByte() != 0;
        startTime = in.readString();
        title = in.readString();
        modifiedOn = in.readString();
        type = in.readInt();
        userId = in.readInt();
        validTime = in.readString();
        mobileHref = in.readString();
        // relKeys comes back as a new ArrayList built from the tagged values that writeList
        // stored, with String's class loader passed for the lookup.
        relKeys = in.readArrayList(String.class.getClassLoader());
    }

    public static final Creator<MessageNotify> CREATOR = new Creator<MessageNotify>() {
        @Override
        public MessageNotify createFromParcel(Parcel in) {
            return new MessageNotify(in);
        }

        @Override
        public MessageNotify[] newArray(int size) {
            return new MessageNotify[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(businessType);
        parcel.writeInt(category);
        parcel.writeString(closeTime);
        parcel.writeString(content);
        parcel.writeString(createdOn);
        parcel.writeString(href);
        parcel.writeString(id);
        parcel.writeString(expireTime);
        parcel.writeString(favoriteTime);
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
        parcel.writeByte((byte) (isFavorite ? 1 : 0));
        parcel.writeByte((byte) (isFinished ? 1 : 0));
        parcel.writeByte((byte) (isRead ? 1 : 0));
        parcel.writeString(startTime);
        parcel.writeString(title);
        parcel.writeString(modifiedOn);
        parcel.writeInt(type);
        parcel.writeInt(userId);
        parcel.writeString(validTime);
        parcel.writeString(mobileHref);
        parcel.writeList(relKeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two notifications are equal when their id strings match or both ids are null. Other fields
     * such as isRead are ignored, so a re-fetched copy whose state has changed still equals the
     * old one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageNotify that = (MessageNotify) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    /**
     * Agrees with equals: a null id hashes to 0, and any other id gives the String hash of id.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The labels use m-prefixed names that do not always match the fields; for example, isFinished
     * prints as mHasFinished and isRead prints as mHasRead.
     */
    @Override
    public String toString() {
        return "MessageNotify{" +
                "mBusinessType=" + businessType +
                ", mCategory=" + category +
                ", mCloseTime='" + closeTime + '\'' +
                ", mContent='" + content + '\'' +
                ", mCreatedOn='" + createdOn + '\'' +
                ", mExpireTime='" + expireTime + '\'' +
                ", mFavoriteTime='" + favoriteTime + '\'' +
                ", mHref='" + href + '\'' +
                ", mId='" + id + '\'' +
                ", mIsDeleted=" + isDeleted +
                ", mIsFavorite=" + isFavorite +
                ", mHasFinished=" + isFinished +
                ", mHasRead=" + isRead +
                ", mModifiedOn='" + modifiedOn + '\'' +
                ", mStartTime='" + startTime + '\'' +
                ", mTitle='" + title + '\'' +
                ", mType=" + type +
                ", mUserId=" + userId +
                ", mValidTime='" + validTime + '\'' +
                ", mMobileHref='" + mobileHref + '\'' +
                ", mRelKeys=" + relKeys +
                '}';
    }
}
