/*
 * Holds one date's timetable for a parent as a list of per-child lessons, parsed by Gson and
 * parcelled as the date followed by the typed list of ChildrenLesson.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 家长课程表
 */

public class ParentTimeTableEntity implements Parcelable {

    @SerializedName("date")
    public long date;
    @SerializedName("childrenLessonList")
    public List<ChildrenLesson> childrenLessonList;


    private ParentTimeTableEntity(Parcel in) {
        date = in.readLong();
        // ChildrenLesson.CREATOR rebuilds each entry; ChildrenLesson itself reads its lesson lists
        // with readArrayList.
        childrenLessonList = in.createTypedArrayList(ChildrenLesson.CREATOR);
    }

    public static final Creator<ParentTimeTableEntity> CREATOR = new Creator<ParentTimeTableEntity>() {
        @Override
        public ParentTimeTableEntity createFromParcel(Parcel in) {
            return new ParentTimeTableEntity(in);
        }

        @Override
        public ParentTimeTableEntity[] newArray(int size) {
            return new ParentTimeTableEntity[size];
        }
    };

    /**
     * Linear scan returning the first child whose userId matches, or null if none;
     * childrenLessonList must be non-null, as iterating null throws NullPointerException.
     */
    public ChildrenLesson findChildrenLesson(long userId) {
        for (ChildrenLesson childrenLesson : childrenLessonList) {
            if (childrenLesson.userId == userId) {
                return childrenLesson;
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
        dest.writeTypedList(childrenLessonList);
    }
}
