/*
 * Holds the latest message of a business type: type name, content, time, id and a total count. It
 * is mapped from JSON by Gson and carried as a Parcelable. The private Parcel constructor reads
 * the four strings and then the int, in the order writeToParcel writes them. Any new field must be
 * added at the same position in both.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LastMessage implements Parcelable {

    /**
     * 01 消息通知的类型
     */
    @SerializedName("businessTypeName")
    public String businessTypeName;
    /**
     * 02 消息通知的内容
     */
    @SerializedName("content")
    public String content;
    /**
     * 03 获取消息的时间
     */
    @SerializedName("createdOn")
    public String createdOn;
    /**
     * 04 消息通知的id
     */
    @SerializedName("id")
    public String messageId;
    /**
     * 05 所有未读的消息总数
     */
    @SerializedName("total")
    public int total;

    public LastMessage() {
    }

    private LastMessage(Parcel in) {
        businessTypeName = in.readString();
        content = in.readString();
        createdOn = in.readString();
        messageId = in.readString();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessTypeName);
        dest.writeString(content);
        dest.writeString(createdOn);
        dest.writeString(messageId);
        // The int comes after all four strings. Reordering it on this side only would make the
        // constructor read string data as the count.
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LastMessage> CREATOR = new Creator<LastMessage>() {
        @Override
        public LastMessage createFromParcel(Parcel in) {
            return new LastMessage(in);
        }

        @Override
        public LastMessage[] newArray(int size) {
            return new LastMessage[size];
        }
    };

    @Override
    public String toString() {
        // Builds log text whose labels differ from the field names; for example, mId stands for
        // messageId. Strings are printed as received, and null shows as null.
        return "LastMessage{" + "mBusinessTypeName='" + businessTypeName + '\'' + ", mContent='"
                + content + '\'' + ", mCreatedOn='" + createdOn + '\'' + ", mId='" + messageId + '\''
                + ", mTotal=" + total + '}';
    }
}
