/*
 * Describes one subject by id and name together with its grades, each a GradeClassInfo holding its
 * classes, mapped by Gson and carried through a Parcel. It forms the middle level of the subject,
 * grade, class nesting used by StageClassInfo and SubjectInfoStage.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubjectClassInfo implements Parcelable {
    @SerializedName("gradeList")
    public List<GradeClassInfo> gradeList = new ArrayList<>();
    @SerializedName("subjectId")
    public long subjectId;
    @SerializedName("subjectName")
    public String subjectName;

    protected SubjectClassInfo(Parcel in) {
        // The grade list is read first because writeToParcel writes it first; each grade's own
        // class list is read inside this call.
        this.gradeList = in.createTypedArrayList(GradeClassInfo.CREATOR);
        this.subjectId = in.readLong();
        this.subjectName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.gradeList);
        dest.writeLong(this.subjectId);
        dest.writeString(this.subjectName);
    }

    public static final Creator<SubjectClassInfo> CREATOR = new Creator<SubjectClassInfo>() {
        @Override
        public SubjectClassInfo createFromParcel(Parcel source) {
            return new SubjectClassInfo(source);
        }

        @Override
        public SubjectClassInfo[] newArray(int size) {
            return new SubjectClassInfo[size];
        }
    };
}
