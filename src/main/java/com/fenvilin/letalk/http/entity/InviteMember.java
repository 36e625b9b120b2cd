/*
 * An invited member, holding a user id and a name that Gson reads from user_id and name. It can be
 * passed on either as a Parcel or through Java serialization.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * invitation entity
 */

public class InviteMember implements Parcelable, Serializable {
    @SerializedName(value = "user_id")
    public long userId;
    @SerializedName(value = "name")
    public String name;

    public InviteMember() {
    }

    protected InviteMember(Parcel in) {
        // Reads the long user id and then the name, the order writeToParcel uses; swapping them
        // would misread both.
        userId = in.readLong();
        name = in.readString();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(name);
    }
}
