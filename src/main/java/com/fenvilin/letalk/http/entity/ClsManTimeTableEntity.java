/*
 * Pairs a date value with the list of ClassLesson timetables, filled by Gson and passed as a
 * Parcelable, and lets callers pick one class's timetable by id.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @ desc 班主任课表
 */
public class ClsManTimeTableEntity implements Parcelable {

    @SerializedName("date")
    public long date;
    @SerializedName("classLessonList")
    public List<ClassLesson> classLessonList;

    protected ClsManTimeTableEntity(Parcel in) {
        date = in.readLong();
        classLessonList = in.createTypedArrayList(ClassLesson.CREATOR);
    }

    public static final Creator<ClsManTimeTableEntity> CREATOR = new Creator<ClsManTimeTableEntity>() {
        @Override
        public ClsManTimeTableEntity createFromParcel(Parcel in) {
            return new ClsManTimeTableEntity(in);
        }

        @Override
        public ClsManTimeTableEntity[] newArray(int size) {
            return new ClsManTimeTableEntity[size];
        }
    };

    public ClsManTimeTableEntity() {}

    /**
     * Scans classLessonList in order and returns the first entry whose classId matches, or null
     * when none does; with ids 5, 7, 7 a lookup of 7 returns the first 7. The list must be
     * non-null, since iterating a null list throws.
     */
    public ClassLesson findClassLesson(long classId) {
        for(ClassLesson itm : classLessonList) {
            if(itm.classId == classId) {
                return itm;
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeTypedList(classLessonList);
    }
}
