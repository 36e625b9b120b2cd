/*
 * Holds one timetable date and the lesson sets of each school stage for that date. It parcels them
 * through SchoolLesson's CREATOR and lets callers pick the set for one stage by its id.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 说明：校园课表实体
 */

public class SchoolTimeTableEntity implements Parcelable {
    @SerializedName("date")
    public long date;
    @SerializedName("schoolLessonList")
    public List<SchoolLesson> schoolLessons;

    public SchoolTimeTableEntity() {

    }

    protected SchoolTimeTableEntity(Parcel in) {
        date = in.readLong();
        schoolLessons = in.createTypedArrayList(SchoolLesson.CREATOR);
    }

    /**
     * Scans schoolLessons in order and returns the first entry whose stage id matches, or null
     * when none does; the list must be non-null before calling. For stages 3, 5 and 7, asking for
     * 5 returns the second entry and asking for 4 returns null.
     */
    public SchoolLesson findLessonByStageId(long schoolStageId) {
        for (SchoolLesson schoolLesson : schoolLessons) {
            if (schoolLesson.schoolStageId == schoolStageId) {
                return schoolLesson;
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
        dest.writeTypedList(schoolLessons);
    }

    public static final Creator<SchoolTimeTableEntity> CREATOR = new Creator<SchoolTimeTableEntity>() {
        @Override
        public SchoolTimeTableEntity createFromParcel(Parcel in) {
            return new SchoolTimeTableEntity(in);
        }

        @Override
        public SchoolTimeTableEntity[] newArray(int size) {
            return new SchoolTimeTableEntity[size];
        }
    };
}
