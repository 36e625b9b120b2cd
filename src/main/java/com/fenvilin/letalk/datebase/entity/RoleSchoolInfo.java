/*
 * Pairs a user role with a school, plus id and status fields that carry no SerializedName. The
 * four-argument constructor sets only the role and school fields, so id and status stay 0 until
 * assigned. Parceling writes id, roleId, roleName, schoolId, schoolName and status in that order,
 * and the Parcel constructor reads them back the same way.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述: 保存用户角色和学校的信息
 */

public class RoleSchoolInfo implements Parcelable,Serializable {

    /**
     * roleId : 1
     * roleName : 教导主任
     * schoolId : 1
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
    public long status;

    public RoleSchoolInfo(long roleId, String roleName, long schoolId, String schoolName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.roleId);
        dest.writeString(this.roleName);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeLong(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror writeToParcel exactly; swapping two long reads would silently exchange their
     * values rather than fail.
     */
    protected RoleSchoolInfo(Parcel in) {
        this.id = in.readLong();
        this.roleId = in.readLong();
        this.roleName = in.readString();
        this.schoolId = in.readLong();
        this.schoolName = in.readString();
        this.status = in.readLong();
    }

    public static final Creator<RoleSchoolInfo> CREATOR = new Creator<RoleSchoolInfo>() {
        @Override
        public RoleSchoolInfo createFromParcel(Parcel source) {
            return new RoleSchoolInfo(source);
        }

        @Override
        public RoleSchoolInfo[] newArray(int size) {
            return new RoleSchoolInfo[size];
        }
    };
}
