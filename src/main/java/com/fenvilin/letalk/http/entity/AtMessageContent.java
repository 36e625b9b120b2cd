/*
 * Carries a message text, an extra string and the list of mentioned members, mapped from JSON by
 * Gson and movable both as a Parcelable and through Java serialization. The Parcel form is
 * message, then the typed member list, then extra, and the reading constructor must keep that
 * order.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ desc @某人消息实体类
 */
public class AtMessageContent implements Parcelable, Serializable {

    /**
     * Starts empty for objects built with the no-arg constructor, but a Parcel holding a null list
     * gives null back from createTypedArrayList.
     */
    @SerializedName("members")
    public List<AtMessageMember> members = new ArrayList<>();
    @SerializedName("message")
    public String message;
    @SerializedName("extra")
    public String extra;

    public AtMessageContent() {
    }

    protected AtMessageContent(Parcel in) {
        message = in.readString();
        members = in.createTypedArrayList(AtMessageMember.CREATOR);
        extra = in.readString();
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
}
