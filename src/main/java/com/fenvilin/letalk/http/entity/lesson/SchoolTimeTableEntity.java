/*
 * Holds one date's timetable as a list of per-school-stage lessons, parsed by Gson and parcelled
 * as the date then the typed list.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchoolTimeTableEntity implements Parcelable {

    @SerializedName("date")
    public long date;
    @SerializedName("schoolLessonList")
    public List<SchoolLessonTimeTableEntity> schoolLessonList;


    private SchoolTimeTableEntity(Parcel in) {
        date = in.readLong();
        // Uses SchoolLessonTimeTableEntity.CREATOR to match writeTypedList; a null list written
        // out reads back as null.
        schoolLessonList = in.createTypedArrayList(SchoolLessonTimeTableEntity.CREATOR);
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

    /**
     * Returns the first stage whose schoolStageId matches in list order, or null if none; expects
     * schoolLessonList to be set, since a null list throws NullPointerException on iteration.
     */
    public SchoolLessonTimeTableEntity findSchoolLesson(long schoolStageId) {
        for (SchoolLessonTimeTableEntity entity : schoolLessonList) {
            if (entity.schoolStageId == schoolStageId) {
                return entity;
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
        dest.writeTypedList(schoolLessonList);
    }
}
