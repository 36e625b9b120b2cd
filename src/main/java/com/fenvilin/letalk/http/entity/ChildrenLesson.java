/*
 * Holds one user's lesson timetable, split into morning, afternoon and evening lists of
 * BaseLesson, filled by Gson and passed as a Parcelable. Unlike ClassLesson, the lists go through
 * writeList and readArrayList, which store each element together with its class name. Reading them
 * therefore needs a class loader that can find BaseLesson.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;

import java.util.List;

/**
 * @ desc 孩子课表信息
 */
public class ChildrenLesson implements Parcelable {

    @SerializedName("userId")
    public long userId;
    @SerializedName("userName")
    public String userName;

    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessonList;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessonList;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessonList;

    /**
     * Reads userId, userName and the three lesson lists, matching writeToParcel.
     */
    protected ChildrenLesson(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
        // BaseLesson's class loader resolves the class name stored for each element; a list
        // written as null comes back as null rather than empty.
        morningLessonList = in.readArrayList(BaseLesson.class.getClassLoader());
        afternoonLessonList = in.readArrayList(BaseLesson.class.getClassLoader());
        eveningLessonList = in.readArrayList(BaseLesson.class.getClassLoader());
    }

    public static final Creator<ChildrenLesson> CREATOR = new Creator<ChildrenLesson>() {
        @Override
        public ChildrenLesson createFromParcel(Parcel in) {
            return new ChildrenLesson(in);
        }

        @Override
        public ChildrenLesson[] newArray(int size) {
            return new ChildrenLesson[size];
        }
    };

    public ChildrenLesson() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
        // The lists are written in morning, afternoon, evening order, which the Parcel constructor
        // mirrors.
        dest.writeList(morningLessonList);
        dest.writeList(afternoonLessonList);
        dest.writeList(eveningLessonList);
    }
}
