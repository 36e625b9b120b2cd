/*
 * Holds one school stage's lessons for a day, split into morning, afternoon and evening lists,
 * filled by Gson and parcelled as stage id, stage name and the three typed lists in that order.
 * SchoolTimeTableEntity keeps a list of these and finds one by schoolStageId.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchoolLessonTimeTableEntity implements Parcelable {
    @SerializedName("schoolStageId")
    public long schoolStageId;
    @SerializedName("schoolStageName")
    public String schoolStageName;
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;


    private SchoolLessonTimeTableEntity(Parcel in) {
        schoolStageId = in.readLong();
        schoolStageName = in.readString();
        // Each list is read with BaseLesson.CREATOR in morning, afternoon, evening order to mirror
        // writeTypedList; reordering either side would load lessons into the wrong period.
        morningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
    }

    public static final Creator<SchoolLessonTimeTableEntity> CREATOR = new Creator<SchoolLessonTimeTableEntity>() {
        @Override
        public SchoolLessonTimeTableEntity createFromParcel(Parcel in) {
            return new SchoolLessonTimeTableEntity(in);
        }

        @Override
        public SchoolLessonTimeTableEntity[] newArray(int size) {
            return new SchoolLessonTimeTableEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(schoolStageId);
        dest.writeString(schoolStageName);
        dest.writeTypedList(morningLessons);
        dest.writeTypedList(afternoonLessons);
        dest.writeTypedList(eveningLessons);
    }

    /**
     * True when every period is null or empty; for example a null morning, an empty afternoon and
     * one evening lesson gives false.
     */
    public boolean isEmpty() {
        return (morningLessons == null || morningLessons.isEmpty()) && (afternoonLessons == null || afternoonLessons.isEmpty())
                && (eveningLessons == null || eveningLessons.isEmpty());
    }
}
