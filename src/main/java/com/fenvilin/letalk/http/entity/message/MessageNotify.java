/*
 * Represents one notification message, both as Gson maps it from JSON and as it is handed between
 * Android components through a Parcel. It carries business type and category, several time
 * strings, read, favorite, finished and deleted flags, web and mobile links, an extra
 * MessageContentHtmlInfo block and a raw list of relation keys. Identity is notifyId alone: equals
 * and hashCode ignore every other field. Two objects with the same id therefore count as one in
 * sets and maps, even when their flags differ.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.affiche.MessageContentHtmlInfo;

import java.util.List;

public class MessageNotify implements Parcelable {


    /**
     * 01 业务类型
     */
    @SerializedName("businessType")
    public int businessType;
    @SerializedName("category")
    public int category;
    @SerializedName("closeTime")
    public String closeTime;
    /**
     * 04 消息内容
     */
    @SerializedName("content")
    public String content;

    /**
     * 06 消息获取时间
     */
    @SerializedName("createdOn")
    public String createdOn;
    @SerializedName("expireTime")
    public String expireTime;
    @SerializedName("favoriteTime")
    public String favoriteTime;
    /**
     * 09 true是删除状态
     */
    @SerializedName("isDeleted")
    public boolean isDeleted;
    /**
     * 10 true是收藏状态
     */
    @SerializedName("isFavorite")
    public boolean isFavorite;
    /**
     * 11 true代表代办消息已经处理
     */
    @SerializedName("isFinished")
    public boolean isFinished;
    /**
     * 12 true代表已经读过，false代表未读过
     */
    @SerializedName("isRead")
    public boolean isRead;
    /**
     * 13 消息跳转地址
     */
    @SerializedName("href")
    public String href;
    /**
     * 14 消息的id
     */
    @SerializedName("id")
    public String notifyId;
    @SerializedName("modifiedOn")
    public String modifiedOn;
    /**
     * 16 消息通知的标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 17 消息提醒时间
     */
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("type")
    public int type;
    /**
     * 19 用户id
     */
    @SerializedName("userId")
    public int userId;
    @SerializedName("validTime")
    public String validTime;
    /**
     * 21 移动端跳转地址
     */
    @SerializedName("mobileHref")
    public String mobileHref;
    @SerializedName("extra")
    public MessageContentHtmlInfo extra;
    @SerializedName("relKeys")
    public List relKeys;


    public MessageNotify() {
    }

    /**
     * The parcel order here differs from the declaration order. href and notifyId come right after
     * createdOn, and startTime, title and modifiedOn follow the four flags. This sequence must
     * match writeToParcel exactly, or later strings land in the wrong fields.
     */
    private MessageNotify(Parcel in) {
        businessType = in.readInt();
        category = in.readInt();
        closeTime = in.readString();
        content = in.readString();
        createdOn = in.readString();
        href = in.readString();
        notifyId = in.readString();
        expireTime = in.readString();
        favoriteTime = in.readString();
        // Each flag is a single byte that reads as true for any non-zero value.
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
        // Uses the class loader of MessageContentHtmlInfo so its Parcelable creator can be found.
        // It must stay after mobileHref and before relKeys, mirroring the write side.
        extra = in.readParcelable(MessageContentHtmlInfo.class.getClassLoader());
        // relKeys is an untyped List. writeList stores each element by its runtime type, and
        // readArrayList rebuilds the elements with the String class loader. A list written as null
        // reads back as null.
        relKeys = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(businessType);
        dest.writeInt(category);
        dest.writeString(closeTime);
        dest.writeString(content);
        dest.writeString(createdOn);
        dest.writeString(href);
        dest.writeString(notifyId);
        dest.writeString(expireTime);
        dest.writeString(favoriteTime);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (isFinished ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(startTime);
        dest.writeString(title);
        dest.writeString(modifiedOn);
        dest.writeInt(type);
        dest.writeInt(userId);
        dest.writeString(validTime);
        dest.writeString(mobileHref);
        // Written with flags 0 and placed after mobileHref. The bytes of extra therefore sit
        // between the last string and the relation key list.
        dest.writeParcelable(extra, 0);
        dest.writeList(relKeys);
    }

    @Override
    public int describeContents() {
        return 0;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageNotify notify = (MessageNotify) o;

        // Two notifications whose ids are both null count as equal. Because the check uses
        // getClass rather than instanceof, a subclass instance never equals a plain MessageNotify.
        return notifyId != null ? notifyId.equals(notify.notifyId)
                : notify.notifyId == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, and otherwise the id's own hash is used, so
        // equal objects always share a hash.
        return notifyId != null ? notifyId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // In the log text, mHasFinished and mHasRead stand for isFinished and isRead. The extra
        // block is left out.
        return "MessageNotify{" + "mBusinessType=" + businessType + ", mCategory=" + category
                + ", mCloseTime='" + closeTime + '\'' + ", mContent='" + content + '\''
                + ", mCreatedOn='" + createdOn + '\'' + ", mExpireTime='" + expireTime + '\''
                + ", mFavoriteTime='" + favoriteTime + '\'' + ", mHref='" + href + '\'' + ", mId='"
                + notifyId + '\'' + ", mIsDeleted=" + isDeleted + ", mIsFavorite=" + isFavorite
                + ", mHasFinished=" + isFinished + ", mHasRead=" + isRead + ", mModifiedOn='"
                + modifiedOn + '\'' + ", mStartTime='" + startTime + '\'' + ", mTitle='" + title
                + '\'' + ", mType=" + type + ", mUserId=" + userId + ", mValidTime='" + validTime
                + '\'' + ", mMobileHref='" + mobileHref + '\'' + ", mRelKeys=" + relKeys + '}';
    }
}
