/*
 * Summarizes the latest item of one business type for a message list. It holds the content, cover
 * and switch images, time, id, published and to-do counts, type id and name, title and an unread
 * flag. Gson fills it by the serialized names, and the public no-arg constructor lets unread keep
 * its default of false when the JSON omits it. It also crosses component boundaries as a
 * Parcelable, where writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LastBusiness implements Parcelable {

    /**
     * 01 消息的内容
     */
    @SerializedName("content")
    public String content;
    /**
     * 02 消息通知的图片
     */
    @SerializedName("coverImg")
    public String coverImg;
    /**
     * 03 消息获取时间
     */
    @SerializedName("createdOn")
    public String createdOn;
    /**
     * 04 消息通知的id
     */
    @SerializedName("id")
    public String businessId;
    /**
     * 05 发布的消息个数
     */
    @SerializedName("total")
    public int total;
    /**
     * 06 代办消息的个数
     */
    @SerializedName("todoTotal")
    public int todoTotal;
    /**
     * 07 类型id
     */
    @SerializedName("typeId")
    public int typeId;
    /**
     * 08 类型名称
     */
    @SerializedName("typeName")
    public String typeName;
    /**
     * 09 消息通知的标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 10 切换图片
     */
    @SerializedName("switchImage")
    public String switchImage;
    /**
     * 11 true消息有未读
     */
    @SerializedName("ifUnread")
    public boolean unread = false;

    public LastBusiness() {
    }

    private LastBusiness(Parcel in) {
        content = in.readString();
        coverImg = in.readString();
        createdOn = in.readString();
        businessId = in.readString();
        total = in.readInt();
        todoTotal = in.readInt();
        typeId = in.readInt();
        typeName = in.readString();
        title = in.readString();
        switchImage = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        unread = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(coverImg);
        dest.writeString(createdOn);
        dest.writeString(businessId);
        dest.writeInt(total);
        dest.writeInt(todoTotal);
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeString(title);
        dest.writeString(switchImage);
        // Written last, so it must also stay the last read in the Parcel constructor.
        dest.writeByte((byte) (unread ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LastBusiness> CREATOR = new Creator<LastBusiness>() {
        @Override
        public LastBusiness createFromParcel(Parcel in) {
            return new LastBusiness(in);
        }

        @Override
        public LastBusiness[] newArray(int size) {
            return new LastBusiness[size];
        }
    };

    @Override
    public String toString() {
        // The labels are m-prefixed names, not the field names; for example, mId stands for
        // businessId. The unread flag is printed inside quotes.
        return "LastBusiness{" + "mContent='" + content + '\'' + ", mCoverImg='" + coverImg + '\''
                + ", mCreatedOn='" + createdOn + '\'' + ", mId='" + businessId + '\''
                + ", mTotal=" + total + ", mTodoTotal=" + todoTotal + ", mTypeId=" + typeId
                + ", mTypeName='" + typeName + '\'' + ", mTitle='" + title + '\''
                + ", mSwitchImage='" + switchImage + '\'' + ", mIfUnread='" + unread + '\'' + '}';
    }
}
