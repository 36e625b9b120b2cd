/*
 * Holds an invited member's user id and name, mapped by Gson from the JSON keys user_id and name.
 * It is both Parcelable, writing userId and then userName, and Serializable. Its only constructor
 * is private and reads a parcel, so apart from Gson, instances come from CREATOR.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：邀请成员
 */

public class InviteMember implements Parcelable, Serializable {

    @SerializedName("user_id")
    public long userId;
    @SerializedName("name")
    public String userName;


    private InviteMember(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
    }

    public static final Creator<InviteMember> CREATOR = new Creator<InviteMember>() {
        @Override
        public InviteMember createFromParcel(Parcel in) {
            return new InviteMember(in);
        }

        @Override
        public InviteMember[] newArray(int size) {
            return new InviteMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(userId);
        parcel.writeString(userName);
    }
}
