/*
 * Holds a role's id and name from JSON, plus a defaultRole flag that has no explicit JSON name,
 * and parcels all three so the flag is kept across Android components.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Role implements Parcelable {
    @SerializedName("roleId")
    public int roleId;
    @SerializedName("roleName")
    public String roleName;
    /**
     * Boolean.FALSE is unboxed to false. The flag is parcelled as one byte, 1 for true and 0 for
     * false, and reads back as true for any nonzero byte.
     */
    public boolean defaultRole = Boolean.FALSE;

    protected Role(Parcel in) {
        roleId = in.readInt();
        roleName = in.readString();
        defaultRole = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeByte((byte) (defaultRole ? 1 : 0));
    }

    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
