/*
 * Groups the lessons of one school stage, identified by id and name, into morning, afternoon and
 * evening lists of BaseLesson as decoded from JSON. Instances are nested in
 * SchoolTimeTableEntity's list and parcelled through this class's CREATOR. The three lists are
 * written and read in the same morning, afternoon, evening order, so both sides must keep that
 * order.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;

import java.util.List;

public class SchoolLesson implements Parcelable {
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

    public SchoolLesson() {

    }

    protected SchoolLesson(Parcel in) {
        schoolStageId = in.readLong();
        schoolStageName = in.readString();
        // Each list is rebuilt with BaseLesson's CREATOR; a list that was null when written comes
        // back null, not empty.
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
        dest.writeLong(schoolStageId);
        dest.writeString(schoolStageName);
        dest.writeTypedList(morningLessons);
        dest.writeTypedList(afternoonLessons);
        dest.writeTypedList(eveningLessons);
    }

    public static final Creator<SchoolLesson> CREATOR = new Creator<SchoolLesson>() {
        @Override
        public SchoolLesson createFromParcel(Parcel in) {
            return new SchoolLesson(in);
        }

        @Override
        public SchoolLesson[] newArray(int size) {
            return new SchoolLesson[size];
        }
    };
}
