/*
 * Holds one class's id, name and status, mapped by Gson from JSON keys of the same names and
 * passed between Android components as a Parcel.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ClassInfo implements Parcelable {
    @SerializedName("classId")
    public long classId;
    @SerializedName("className")
    public String className;
    @SerializedName("status")
    public long status;

    public ClassInfo(long classId, String className, long status) {
        this.classId = classId;
        this.className = className;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.classId);
        dest.writeString(this.className);
        dest.writeLong(this.status);
    }

    public static final Creator<ClassInfo> CREATOR = new Creator<ClassInfo>() {
        @Override
        public ClassInfo createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so these reads match the order
            // writeToParcel used; reordering the constructor parameters would silently swap
            // classId and status, since both are longs.
            return new ClassInfo(source.readLong(), source.readString(), source.readLong());
        }

        @Override
        public ClassInfo[] newArray(int size) {
            return new ClassInfo[size];
        }
    };
}
