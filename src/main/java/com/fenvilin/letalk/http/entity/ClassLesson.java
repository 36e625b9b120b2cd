/*
 * Holds one class's id, name and its morning, afternoon and evening lists of BaseLesson, filled by
 * Gson and passed as a Parcelable. The lists use the typed list form, which writes no class names,
 * so reading depends on BaseLesson.CREATOR.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;

import java.util.List;

/**
 * @ desc 班级课表信息
 */
public class ClassLesson implements Parcelable {

    @SerializedName("classId")
    public long classId;
    @SerializedName("className")
    public String className;

    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessonList;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessonList;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessonList;

    protected ClassLesson(Parcel in) {
        classId = in.readLong();
        className = in.readString();
        // Every element is rebuilt through BaseLesson.CREATOR, so it always comes back as a plain
        // BaseLesson; the three lists must be read in the order they were written.
        morningLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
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

    public ClassLesson() {}
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(classId);
        dest.writeString(className);
        // A null list is written as a marker and reads back as null, not as an empty list.
        dest.writeTypedList(morningLessonList);
        dest.writeTypedList(afternoonLessonList);
        dest.writeTypedList(eveningLessonList);
    }
}
