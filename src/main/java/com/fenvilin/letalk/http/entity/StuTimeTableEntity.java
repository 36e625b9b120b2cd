/*
 * Holds one date's lessons, split into morning, afternoon and evening lists of BaseLesson as
 * decoded from JSON by Gson, and carries them between Android components as a Parcelable. The date
 * is written first as a long, followed by the three lists in that order. The parcel constructor
 * reads them back in the same order, each list through BaseLesson's CREATOR.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;

import java.util.List;

public class StuTimeTableEntity implements Parcelable {
    @SerializedName("date")
    public long date;
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;

    public StuTimeTableEntity() {

    }

    protected StuTimeTableEntity(Parcel in) {
        date = in.readLong();
        // A list parcelled as null is rebuilt as null, so callers can't assume any of the three
        // lists is present.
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

    public static final Creator<StuTimeTableEntity> CREATOR = new Creator<StuTimeTableEntity>() {
        @Override
        public StuTimeTableEntity createFromParcel(Parcel in) {
            return new StuTimeTableEntity(in);
        }

        @Override
        public StuTimeTableEntity[] newArray(int size) {
            return new StuTimeTableEntity[size];
        }
    };
}
