/*
 * Groups the ClassInfo entries of one grade with the grade's id and name, mapped by Gson and
 * carried through a Parcel. The Parcel layout is the class list, then the id, then the name, and
 * the constructor reads in that same order.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GradeClassInfo implements Parcelable {
    @SerializedName("classList")
    public List<ClassInfo> classList = new ArrayList<>();
    @SerializedName("gradeId")
    public long gradeId;
    @SerializedName("gradeName")
    public String gradeName;

    protected GradeClassInfo(Parcel in) {
        // Replaces the initial empty list with one rebuilt by ClassInfo.CREATOR; a list written as
        // null comes back null rather than empty.
        this.classList = in.createTypedArrayList(ClassInfo.CREATOR);
        this.gradeId = in.readLong();
        this.gradeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.classList);
        dest.writeLong(this.gradeId);
        dest.writeString(this.gradeName);
    }

    public static final Creator<GradeClassInfo> CREATOR = new Creator<GradeClassInfo>() {
        @Override
        public GradeClassInfo createFromParcel(Parcel source) {
            return new GradeClassInfo(source);
        }

        @Override
        public GradeClassInfo[] newArray(int size) {
            return new GradeClassInfo[size];
        }
    };
}
