/*
 * Holds one date's timetable as a list of per-class lessons, parsed by Gson and parcelled with the
 * date first and the typed class list second.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 校长-课程表
 */

public class HeadmasterTimeTableEntity implements Parcelable{

    @SerializedName("date")
    public long date;
    @SerializedName("classLessonList")
    public List<ClassLesson> classLessonList;

    private HeadmasterTimeTableEntity(Parcel in) {
        date = in.readLong();
        // Rebuilt with ClassLesson.CREATOR to match writeTypedList in writeToParcel.
        classLessonList = in.createTypedArrayList(ClassLesson.CREATOR);
    }

    public static final Creator<HeadmasterTimeTableEntity> CREATOR = new Creator<HeadmasterTimeTableEntity>() {
        @Override
        public HeadmasterTimeTableEntity createFromParcel(Parcel in) {
            return new HeadmasterTimeTableEntity(in);
        }

        @Override
        public HeadmasterTimeTableEntity[] newArray(int size) {
            return new HeadmasterTimeTableEntity[size];
        }
    };

    /**
     * Scans classLessonList in order and returns the first entry whose classId matches, or null
     * when none does; the list must already be set, since iterating a null list throws
     * NullPointerException.
     */
    public ClassLesson findClassLesson(long classId){
        for(ClassLesson classLesson:classLessonList){
            if(classLesson.classId==classId){
                return classLesson;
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
