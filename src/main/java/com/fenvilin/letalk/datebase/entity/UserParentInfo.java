/*
 * Carries one parent link of a user (ids, name, role, status and creator) from JSON via Gson and
 * across Parcels. The Parcel constructor reads the six fields in the order writeToParcel writes
 * them: a long, a string, then four longs.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Also Serializable, so instances can go through Java serialization. Every field is a long or a
 * String.
 */
public class UserParentInfo implements Parcelable, Serializable {
    @SerializedName("userId") public long userId;
    @SerializedName("userName") public String userName;
    @SerializedName("lekeId") public long lekeId;
    @SerializedName("role") public long role;
    @SerializedName("status") public long status;
    @SerializedName("createdBy") public long createdBy;

    /**
     * A Parcel has no field names, so any reordering here or in writeToParcel corrupts every field
     * that follows.
     */
    protected UserParentInfo(Parcel source) {
        this.userId = source.readLong();
        this.userName = source.readString();
        this.lekeId = source.readLong();
        this.role = source.readLong();
        this.status = source.readLong();
        this.createdBy = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeLong(this.lekeId);
        dest.writeLong(this.role);
        dest.writeLong(this.status);
        dest.writeLong(this.createdBy);
    }

    public static final Creator<UserParentInfo> CREATOR = new Creator<UserParentInfo>() {
        @Override
        public UserParentInfo createFromParcel(Parcel source) {
            return new UserParentInfo(source);
        }

        @Override
        public UserParentInfo[] newArray(int size) {
            return new UserParentInfo[size];
        }
    };
}
