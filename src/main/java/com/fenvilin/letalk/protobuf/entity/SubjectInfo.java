/*
 * Holds one subject's id, name and status as Gson-mapped fields and passes them through a Parcel;
 * unlike SubjectClassInfo, the id here is an int and no grade list is kept.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubjectInfo implements Parcelable {
    @SerializedName("subjectId")
    public int subjectId;
    @SerializedName("subjectName")
    public String subjectName;
    @SerializedName("status")
    public int status;

    protected SubjectInfo(Parcel in) {
        this.subjectId = in.readInt();
        this.subjectName = in.readString();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, int must match the constructor's reads; writing the id as a long
        // here would shift every later read.
        dest.writeInt(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeInt(this.status);
    }

    public static final Creator<SubjectInfo> CREATOR = new Creator<SubjectInfo>() {
        @Override
        public SubjectInfo createFromParcel(Parcel source) {
            return new SubjectInfo(source);
        }

        @Override
        public SubjectInfo[] newArray(int size) {
            return new SubjectInfo[size];
        }
    };
}
