/*
 * Pairs a role with a school for a user, parsed by Gson for the annotated keys and movable both as
 * a Parcelable and through Java serialization. The Parcel constructor reads the six fields in the
 * same order writeToParcel writes them: id, roleId, roleName, schoolId, schoolName, userId.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleSchoolInfo implements Parcelable, Serializable {

    /**
     * Sets only the four role and school fields; id and userId stay 0 until assigned.
     */
    public RoleSchoolInfo(long roleId, String roleName, long schoolId, String schoolName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    /**
     * No key annotation, so Gson matches it by the field name id.
     */
    public long id;

    @SerializedName("roleId")
    public long roleId;

    @SerializedName("roleName")
    public String roleName;

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("schoolName")
    public String schoolName;

    //用户id
    public long userId;


    protected RoleSchoolInfo(Parcel in) {
        id = in.readLong();
        roleId = in.readLong();
        roleName = in.readString();
        schoolId = in.readLong();
        schoolName = in.readString();
        userId = in.readLong();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(roleId);
        dest.writeString(roleName);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeLong(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
