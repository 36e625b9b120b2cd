/*
 * Pairs an int role id with a name, both from JSON, and adds a defaultRole flag that has no
 * @SerializedName and starts false. As a Parcelable it writes roleId, roleName and the flag in
 * that order, and the Parcel constructor reads them back in the same order.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：角色
 */

public class Role implements Parcelable {
    @SerializedName("roleId")
    public int roleId;
    @SerializedName("roleName")
    public String roleName;
    public boolean defaultRole = false;


    protected Role(Parcel in) {
        roleId = in.readInt();
        roleName = in.readString();
        defaultRole = in.readByte() != 0;
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(roleId);
        parcel.writeString(roleName);
        // The flag is stored as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (defaultRole ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
