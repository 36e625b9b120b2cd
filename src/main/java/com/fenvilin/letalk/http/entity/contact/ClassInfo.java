/*
 * Carries a class's id and name together with its grade name, filled by Gson from JSON and passed
 * between Android components as a Parcelable. Both parcel methods use the order gradeName,
 * classId, className, so a change to one must be mirrored in the other.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/***
 * 用于表示班级关联的年级及班级信息
 */

public class ClassInfo implements Parcelable {

    @SerializedName("gradeName")
    private String gradeName;
    @SerializedName("classId")
    private long classId;
    @SerializedName("className")
    private String className;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gradeName);
        dest.writeLong(this.classId);
        dest.writeString(this.className);
    }

    /**
     * Reached only through CREATOR. Reads the three fields back in exactly the order writeToParcel
     * wrote them.
     */
    protected ClassInfo(Parcel in) {
        this.gradeName = in.readString();
        this.classId = in.readLong();
        this.className = in.readString();
    }

    public static final Parcelable.Creator<ClassInfo> CREATOR = new Parcelable
            .Creator<ClassInfo>() {
        @Override
        public ClassInfo createFromParcel(Parcel source) {
            return new ClassInfo(source);
        }

        @Override
        public ClassInfo[] newArray(int size) {
            return new ClassInfo[size];
        }
    };
}
