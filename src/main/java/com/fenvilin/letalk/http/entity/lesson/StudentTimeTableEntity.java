/*
 * Holds a student's lessons for one date in morning, afternoon and evening lists, filled by Gson
 * from the annotated keys and parcelled as the date then the three typed lists.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 学生-课程表
 */

public class StudentTimeTableEntity implements Parcelable {
    @SerializedName("date")
    public long date;
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;


    private StudentTimeTableEntity(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly, because a Parcel stores no
        // field names: date first, then morning, afternoon and evening.
        date = in.readLong();
        morningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
    }

    public static final Creator<StudentTimeTableEntity> CREATOR = new Creator<StudentTimeTableEntity>() {
        @Override
        public StudentTimeTableEntity createFromParcel(Parcel in) {
            return new StudentTimeTableEntity(in);
        }

        @Override
        public StudentTimeTableEntity[] newArray(int size) {
            return new StudentTimeTableEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists are written with writeTypedList, each element through its own writeToParcel; a
        // null list is written as a marker that reads back as null.
        dest.writeLong(date);
        dest.writeTypedList(morningLessons);
        dest.writeTypedList(afternoonLessons);
        dest.writeTypedList(eveningLessons);
    }
}
