/*
 * Holds the lessons of one date in three parts, morning, afternoon and evening, each a list of
 * BaseLesson filled from JSON by Gson, and passes them between Android components as a Parcelable.
 * writeToParcel puts the long date first and then the three lists. The parcel constructor must
 * read in that same order for the fields to line up.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;

import java.util.List;

public class TeaTimeTableEntity implements Parcelable {
    @SerializedName("date")
    public long date;
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;

    public TeaTimeTableEntity() {

    }

    protected TeaTimeTableEntity(Parcel in) {
        date = in.readLong();
        // Lists are rebuilt through BaseLesson's CREATOR; one that was null when written stays
        // null here, so any list may be absent.
        morningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeTypedList(morningLessons);
        dest.writeTypedList(afternoonLessons);
        dest.writeTypedList(eveningLessons);
    }

    public static final Creator<TeaTimeTableEntity> CREATOR = new Creator<TeaTimeTableEntity>() {
        @Override
        public TeaTimeTableEntity createFromParcel(Parcel in) {
            return new TeaTimeTableEntity(in);
        }

        @Override
        public TeaTimeTableEntity[] newArray(int size) {
            return new TeaTimeTableEntity[size];
        }
    };
}
