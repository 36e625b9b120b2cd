/*
 * Carries one day's lessons for a teacher in three lists: morning, afternoon and evening. It is
 * mapped from JSON by Gson and passed as a Parcelable. The date is a long, and each list holds
 * BaseLesson items parceled through BaseLesson.CREATOR. writeToParcel and the private Parcel
 * constructor share one order: date, then the morning, afternoon and evening lists. Swapping two
 * lists on only one side would silently move lessons into the wrong period.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 班级老师课程表封装实体
 */
public class TeacherTimeTableEntity implements Parcelable {

    /**
     * 时间戳
     */
    @SerializedName("date")
    public long date;

    /**
     * 上午的课程列表
     */
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessonList;

    /**
     * 下午的课程列表
     */
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessonList;

    /**
     * 晚间的课程列表
     */
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessonList;

    private TeacherTimeTableEntity(Parcel in) {
        date = in.readLong();
        // The lists have no default, so a list missing from the JSON stays null. It is parceled
        // and read back as null as well.
        morningLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
        afternoonLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
        eveningLessonList = in.createTypedArrayList(BaseLesson.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeTypedList(morningLessonList);
        dest.writeTypedList(afternoonLessonList);
        dest.writeTypedList(eveningLessonList);
    }

    public static final Creator<TeacherTimeTableEntity> CREATOR = new Creator<TeacherTimeTableEntity>() {
        @Override
        public TeacherTimeTableEntity createFromParcel(Parcel in) {
            return new TeacherTimeTableEntity(in);
        }

        @Override
        public TeacherTimeTableEntity[] newArray(int size) {
            return new TeacherTimeTableEntity[size];
        }
    };

}
