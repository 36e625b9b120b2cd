/*
 * Summarises the newest message: business type name, content, creation time, id and a total count.
 * Gson reads content from either the key "content " with a trailing space or the key "content",
 * and writes it back under the spaced key. The object is carried across a Parcel through CREATOR
 * and its private constructor, and toString prints it.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * latest message
 */
public class LastMessage implements Parcelable {
    /**
     * business type name
     */
    @SerializedName(value = "businessTypeName")
    public String businessTypeName;
    /**
     * message content
     */
    @SerializedName(value = "content ", alternate = {"content"})
    public String content;
    /**
     * create time
     */
    @SerializedName(value = "createdOn")
    public String createdOn;
    /**
     * logId
     */
    @SerializedName(value = "id")
    public String id;
    /**
     * message number
     */
    @SerializedName(value = "total")
    public int total;

    public LastMessage() {
    }

    private LastMessage(Parcel in) {
        // Reads four strings and then one int, in writeToParcel's order. Because this constructor
        // is private, CREATOR is the only route from a Parcel.
        businessTypeName = in.readString();
        content = in.readString();
        createdOn = in.readString();
        id = in.readString();
        total = in.readInt();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessTypeName);
        dest.writeString(content);
        dest.writeString(createdOn);
        dest.writeString(id);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names, not the field names. Null fields print as null.
        return "LastMessage{" +
                "mBusinessTypeName='" + businessTypeName + '\'' +
                ", mContent='" + content + '\'' +
                ", mCreatedOn='" + createdOn + '\'' +
                ", mId='" + id + '\'' +
                ", mTotal=" + total +
                '}';
    }
}
