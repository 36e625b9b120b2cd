/*
 * Holds one user entry with orgId, lekeUserId and name, read from JSON and passed as a Parcelable.
 * It also travels as an element of ChoiceContentEntity's user list, which rebuilds each element
 * through CREATOR.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserListEntity implements Parcelable {

    @SerializedName(value = "orgId")
    public int orgId;

    @SerializedName(value = "lekeUserId")
    public int lekeUserId;

    @SerializedName(value = "name")
    public String name;

    /**
     * Reads two ints and then the name, in writeToParcel's order. Reordering the two ints would
     * swap orgId and lekeUserId without any error.
     */
    private UserListEntity(Parcel in) {
        orgId = in.readInt();
        lekeUserId = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orgId);
        dest.writeInt(lekeUserId);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<UserListEntity> CREATOR = new Parcelable.Creator<UserListEntity>() {
        // 将Parcel对象反序列化为UserListEntity
        @Override
        public UserListEntity createFromParcel(Parcel in) {
            return new UserListEntity(in);
        }

        @Override
        public UserListEntity[] newArray(int size) {
            return new UserListEntity[size];
        }
    };

}
