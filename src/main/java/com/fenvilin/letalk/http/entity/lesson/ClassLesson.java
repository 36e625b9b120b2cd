/*
 * Holds one class's lessons for a day in morning, afternoon and evening lists, filled by Gson from
 * the annotated keys and carried across Android components as a Parcelable.
 * HeadmasterTimeTableEntity keeps a list of these and looks one up by classId. Fields are read
 * back in the same order writeToParcel writes them.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassLesson implements Parcelable {

    @SerializedName("classId")
    public long classId;
    @SerializedName("className")
    public String className;

    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;


    private ClassLesson(Parcel in) {
        classId = in.readLong();
        className = in.readString();
        // createTypedArrayList matches writeTypedList below and rebuilds each element through
        // BaseLesson.CREATOR; a list written as null reads back as null.
        morningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessons = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessons = in.createTypedArrayList(BaseLesson.CREATOR);
    }

    public static final Creator<ClassLesson> CREATOR = new Creator<ClassLesson>() {
        @Override
        public ClassLesson createFromParcel(Parcel in) {
            return new ClassLesson(in);
        }

        @Override
        public ClassLesson[] newArray(int size) {
            return new ClassLesson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(classId);
        dest.writeString(className);
        dest.writeTypedList(morningLessons);
        dest.writeTypedList(afternoonLessons);
        dest.writeTypedList(eveningLessons);
    }

    /**
     * Null and empty lists count alike; the result is true only if no period has any lesson.
     */
    public boolean isEmpty() {
        return (morningLessons == null || morningLessons.isEmpty()) && (afternoonLessons == null || afternoonLessons.isEmpty())
                && (eveningLessons == null || eveningLessons.isEmpty());
    }
}
