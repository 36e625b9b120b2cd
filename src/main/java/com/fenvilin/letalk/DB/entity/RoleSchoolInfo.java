/*
 * Pairs a role with a school for a user, mapped from JSON by Gson and passed through Parcels.
 * Reading and writing share one field order: id, roleId, roleName, schoolId, schoolName, userId.
 * Any added field has to go into both methods at the same position.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleSchoolInfo implements Parcelable, Serializable {

    public long id;

    @SerializedName("roleId")
    public long roleId;

    @SerializedName("roleName")
    public String roleName;

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("schoolName")
    public String schoolName;

    public long userId;
    /**
     * Sets only the role and school; id and userId stay 0 until assigned or restored from a
     * Parcel.
     */
    public RoleSchoolInfo(long roleId, String roleName, long schoolId, String schoolName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    protected RoleSchoolInfo(Parcel in) {
        // Reading starts with id because writeToParcel writes it first; any reordering shifts
        // every later value.
        id = in.readLong();
        roleId = in.readLong();
        roleName = in.readString();
        schoolId = in.readLong();
        schoolName = in.readString();
        userId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(roleId);
        dest.writeString(roleName);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeLong(userId);
    }

    public static final Creator<RoleSchoolInfo> CREATOR = new Creator<RoleSchoolInfo>() {
        @Override
        public RoleSchoolInfo createFromParcel(Parcel in) {
            return new RoleSchoolInfo(in);
        }

        @Override
        public RoleSchoolInfo[] newArray(int size) {
            return new RoleSchoolInfo[size];
        }
    };
}
