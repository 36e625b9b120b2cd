/*
 * Describes one class a user belongs to, with its status, class type and an update time that has
 * no SerializedName. Its five fields are parceled in a fixed order mirrored by the Parcel
 * constructor, and RoleClass nests lists of it through CREATOR.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述: 用户的班级信息实体
 */

public class UserClass implements Parcelable,Serializable {

    /**
     * classId : 2
     * status : 1 班级状态
     */

    @SerializedName("classId")
    public long classId;
    @SerializedName("className")
    public String className;
    @SerializedName("status")
    public long status;
    @SerializedName("classType")
    public int classType;
    public long updateTime; // 更新的时间

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.classId);
        dest.writeString(this.className);
        dest.writeLong(this.status);
        dest.writeInt(this.classType);
        dest.writeLong(this.updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only constructor; it reads classId, className, status, classType and updateTime in the
     * order they are written.
     */
    protected UserClass(Parcel in) {
        this.classId = in.readLong();
        this.className = in.readString();
        this.status = in.readLong();
        this.classType = in.readInt();
        this.updateTime = in.readLong();
    }

    public static final Creator<UserClass> CREATOR = new Creator<UserClass>() {
        @Override
        public UserClass createFromParcel(Parcel source) {
            return new UserClass(source);
        }

        @Override
        public UserClass[] newArray(int size) {
            return new UserClass[size];
        }
    };
}
