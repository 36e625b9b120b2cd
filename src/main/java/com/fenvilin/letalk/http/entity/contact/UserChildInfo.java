/*
 * Describes a child linked to a user: ids, name, status, role, school and class, picture and sex
 * from JSON, plus a parentId. The JSON key lekeId fills id and userId fills childId. It is
 * Parcelable and Serializable. The parcel layout is thirteen values in a fixed order that the
 * Parcel constructor mirrors, with -1 standing in for a null status.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***
 * 描述：用户孩子信息
 */
public class UserChildInfo implements Parcelable, Serializable {

    @SerializedName("lekeId")
    public long id;

    @SerializedName("userId")
    public long childId;

    @SerializedName("userName")
    public String childName;

    /**
     * Boxed so that it can be absent. The parcel layout encodes null as -1, so a real status of -1
     * also reads back as null.
     */
    @SerializedName("status")
    public Long status;

    @Expose
    public long parentId;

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

    @SerializedName("picture")
    public String picture;


    @SerializedName("sex")
    public int sex;

    public UserChildInfo() {

    }


    /**
     * Leaves id, role, parentId, school, class and the remaining fields at zero or null. status is
     * autoboxed from the long argument, so this constructor never sets it to null.
     */
    public UserChildInfo(long childId, String childName, long status) {
        this.childId = childId;
        this.childName = childName;
        this.status = status;
    }

    protected UserChildInfo(Parcel in) {
        id = in.readLong();
        childId = in.readLong();
        childName = in.readString();
        // Decodes the sentinel written by writeToParcel. For example, a written -1 gives status
        // null and a written 2 gives Long 2.
        long readLong = in.readLong();
        status = readLong == -1 ? null : readLong;
        role = in.readLong();
        schoolId = in.readLong();
        schoolName = in.readString();
        classId = in.readLong();
        className = in.readString();
        createdBy = in.readLong();
        parentId = in.readLong();
        picture = in.readString();
        sex = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(childId);
        dest.writeString(childName);
        // Unboxing a null Long would throw, hence the check; null goes out as -1.
        dest.writeLong(status == null ? -1 : status);
        dest.writeLong(role);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeLong(classId);
        dest.writeString(className);
        dest.writeLong(createdBy);
        dest.writeLong(parentId);
        dest.writeString(picture);
        dest.writeInt(sex);
    }


    public static final Creator<UserChildInfo> CREATOR = new Creator<UserChildInfo>() {
        @Override
        public UserChildInfo createFromParcel(Parcel in) {
            return new UserChildInfo(in);
        }

        @Override
        public UserChildInfo[] newArray(int size) {
            return new UserChildInfo[size];
        }
    };
}
