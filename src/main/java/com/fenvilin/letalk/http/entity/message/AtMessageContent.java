/*
 * Holds a message text, the members it mentions and an extra string. It is mapped from JSON by
 * Gson and can travel both as a Parcelable and through Java serialization. writeToParcel and the
 * private Parcel constructor share the order message, members, extra.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息@的实体
 */
public class AtMessageContent implements Parcelable, Serializable {

    @SerializedName("message")
    public String message;

    /**
     * Starts empty, so a newly built content can take members without a null check. A null list
     * that has been parceled reads back as null.
     */
    @SerializedName("members")
    public List<AtMessageMember> members = new ArrayList<>();

    /**
     * 附加信息
     */
    @SerializedName("extra")
    public String extra;

    public AtMessageContent() {
    }

    private AtMessageContent(Parcel in) {
        message = in.readString();
        members = in.createTypedArrayList(AtMessageMember.CREATOR);
        extra = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeTypedList(members);
        dest.writeString(extra);
    }

    public static final Creator<AtMessageContent> CREATOR = new Creator<AtMessageContent>() {
        @Override
        public AtMessageContent createFromParcel(Parcel in) {
            return new AtMessageContent(in);
        }

        @Override
        public AtMessageContent[] newArray(int size) {
            return new AtMessageContent[size];
        }
    };
}
