/*
 * Holds one student's record, filled by Gson from the JSON keys named in each @SerializedName, and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the same twelve fields in the same order, and that order is not declaration order, so the two
 * methods must change together. There is no other constructor and no getters or setters, so fields
 * get their values only from Gson or from a parcel through CREATOR.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：学生对象
 */
public class Children implements Parcelable {

    @SerializedName("status")
    private int status;

    @SerializedName("role")
    private int role;

    @SerializedName("createdBy")
    private long createdBy;

    @SerializedName("className")
    private String className;

    @SerializedName("schoolId")
    private long schoolId;

    @SerializedName("schoolName")
    private String schoolName;

    @SerializedName("lekeId")
    private String lekeId;

    @SerializedName("picture")
    private String picture;

    @SerializedName("sex")
    private int sex;

    @SerializedName("classId")
    private long classId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("userId")
    private long userId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lekeId);
        dest.writeLong(this.classId);
        dest.writeInt(this.role);
        dest.writeLong(this.createdBy);
        dest.writeInt(this.sex);
        dest.writeLong(this.schoolId);
        dest.writeString(this.className);
        dest.writeString(this.userName);
        dest.writeString(this.schoolName);
        dest.writeLong(this.userId);
        dest.writeString(this.picture);
        dest.writeInt(this.status);

    }

    /**
     * Reads strictly in write order. Swapping any two reads would make every later read pick up
     * the bytes of a different field, for example role reading part of classId's long.
     */
    protected Children(Parcel in) {
        this.lekeId = in.readString();
        this.classId = in.readLong();
        this.role = in.readInt();
        this.createdBy = in.readLong();
        this.sex = in.readInt();
        this.schoolId = in.readLong();
        this.className = in.readString();
        this.userName = in.readString();
        this.schoolName = in.readString();
        this.userId = in.readLong();
        this.picture = in.readString();
        this.status = in.readInt();

    }

    public static final Parcelable.Creator<Children> CREATOR = new Parcelable
            .Creator<Children>() {
        @Override
        public Children createFromParcel(Parcel source) {
            return new Children(source);
        }

        @Override
        public Children[] newArray(int size) {
            return new Children[size];
        }
    };

}
