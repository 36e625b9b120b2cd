/*
 * Describes one scheduled lesson: subject, start and end time values, teacher, class name and
 * class id, filled by Gson and passed as a Parcelable. ClassLesson's typed lists rebuild it
 * through CREATOR, and ChildrenLesson's untyped lists find CREATOR by reflection from the stored
 * class name.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ desc 课表上课信息
 */
public class BaseLesson implements Parcelable {

    @SerializedName("subjectName")
    public String subjectName;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("teacherName")
    public String teacherName;
    @SerializedName("className")
    public String className;
    @SerializedName("classId")
    public long classId;

    /**
     * Field order here must match writeToParcel exactly.
     */
    protected BaseLesson(Parcel in) {
        subjectName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        teacherName = in.readString();
        className = in.readString();
        classId = in.readLong();
    }

    /**
     * Must stay a public static field named CREATOR, because untyped Parcel reads look it up by
     * that name.
     */
    public static final Creator<BaseLesson> CREATOR = new Creator<BaseLesson>() {
        @Override
        public BaseLesson createFromParcel(Parcel in) {
            return new BaseLesson(in);
        }

        @Override
        public BaseLesson[] newArray(int size) {
            return new BaseLesson[size];
        }
    };

    public BaseLesson() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subjectName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(teacherName);
        dest.writeString(className);
        dest.writeLong(classId);
    }
}
