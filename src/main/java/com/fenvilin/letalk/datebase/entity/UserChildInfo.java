/*
 * Holds one child's profile with school and class placement, filled by Gson and carried through a
 * Parcel. status is the one nullable numeric field. writeToParcel stores a null status as -1, and
 * the Parcel constructor turns -1 back into null. The class is also Serializable, which keeps null
 * directly without that marker.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述: 小孩的信息
 */

public class UserChildInfo implements Parcelable,Serializable {

    /**
     * lekeId : 5014,
     * userId : 5632,
     * status : null,
     * role : 50130552,
     * schoolId : 1,
     * classId : 5595,
     * className: 一年五班,
     * sex:1，男
     */
    @SerializedName("lekeId")
    public long lekeId;
    @SerializedName("userId")
    public long userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("status")
    public Long status;
    @SerializedName("role")
    public long role;
    @SerializedName("schoolId")
    public long schoolId;
    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("classId")
    public long classId;
    @SerializedName("className")
    public String className;
    @SerializedName("createdBy")
    public long createdBy;
    /**
     * Has Expose but no SerializedName, so its JSON key is the field name.
     */
    @Expose
    public long version;
    @SerializedName("picture")
    public String picture;
    @SerializedName("sex")
    public int sex;

    public UserChildInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lekeId);
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        // Example: a null status writes -1 and reads back null, a status of 3 writes 3 and reads
        // back 3, and a real status of -1 also reads back as null.
        dest.writeLong(this.status == null ? -1 : this.status);
        dest.writeLong(this.role);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeLong(this.classId);
        dest.writeString(this.className);
        dest.writeLong(this.createdBy);
        dest.writeLong(this.version);
        dest.writeString(this.picture);
        dest.writeInt(this.sex);
    }

    protected UserChildInfo(Parcel in) {
        this.lekeId = in.readLong();
        this.userId = in.readLong();
        this.userName = in.readString();
        // Read into a primitive first so the -1 test compares longs, and boxed only when it is not
        // the marker.
        long temp = in.readLong();
        this.status = temp == -1 ? null : temp;
        this.role = in.readLong();
        this.schoolId = in.readLong();
        this.schoolName = in.readString();
        this.classId = in.readLong();
        this.className = in.readString();
        this.createdBy = in.readLong();
        this.version = in.readLong();
        this.picture = in.readString();
        this.sex = in.readInt();
    }

    public static final Creator<UserChildInfo> CREATOR = new Creator<UserChildInfo>() {
        @Override
        public UserChildInfo createFromParcel(Parcel source) {
            return new UserChildInfo(source);
        }

        @Override
        public UserChildInfo[] newArray(int size) {
            return new UserChildInfo[size];
        }
    };
}
