/*
 * Pairs a dynamic's id with a student part and a teacher part, parsed by Gson from id,
 * studentDynamicDTO and teacherDynamicDTO. Either part may be null when its key is missing.
 * Parcelling writes the id first and then each part as a nested Parcelable, student before
 * teacher.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @Description : 发现_教育动态
 */
public class FindEduDynamic implements Parcelable {

    @SerializedName(value = "id")
    private int dynamicId;
    @SerializedName(value = "studentDynamicDTO")
    private FindEduStudentDynamic studentDynamic;
    @SerializedName(value = "teacherDynamicDTO")
    private FindEduTeacherDynamic teacherDynamic;

    /**
     * Follows the same order as writeToParcel. readParcelable uses each part's class loader to
     * find its CREATOR, and it returns null for a part that was written as null.
     */
    private FindEduDynamic(Parcel in) {
        dynamicId = in.readInt();
        studentDynamic = in.readParcelable(FindEduStudentDynamic.class.getClassLoader());
        teacherDynamic = in.readParcelable(FindEduTeacherDynamic.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first, and the constructor reads it first. Moving it after the nested parts
        // would make the reads misalign.
        dest.writeInt(dynamicId);
        dest.writeParcelable(studentDynamic, 0);
        dest.writeParcelable(teacherDynamic, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindEduDynamic> CREATOR = new Creator<FindEduDynamic>() {
        @Override
        public FindEduDynamic createFromParcel(Parcel in) {
            return new FindEduDynamic(in);
        }

        @Override
        public FindEduDynamic[] newArray(int size) {
            return new FindEduDynamic[size];
        }
    };

    @Override
    public String toString() {
        return "FindEduDynamic{" +
                "mId=" + dynamicId +
                ", mFindEduStudentDynamic=" + studentDynamic +
                ", mFindEduTeacherDynamic=" + teacherDynamic +
                '}';
    }

    public FindEduStudentDynamic getStudentDynamic() {
        return studentDynamic;
    }

    public FindEduTeacherDynamic getTeacherDynamic() {
        return teacherDynamic;
    }
}
