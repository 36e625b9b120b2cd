/*
 * Holds one child's lessons for a day, split into morning, afternoon and evening lists, as parsed
 * by Gson from the keys in the annotations, and moves that data between Android components as a
 * Parcelable. ParentTimeTableEntity keeps a list of these and finds one by userId. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildrenLesson implements Parcelable {
    @SerializedName("userId")
    public long userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("morningLessonList")
    public List<BaseLesson> morningLessons;
    @SerializedName("afternoonLessonList")
    public List<BaseLesson> afternoonLessons;
    @SerializedName("eveningLessonList")
    public List<BaseLesson> eveningLessons;


    private ChildrenLesson(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
        // readArrayList pairs with writeList below: each element is stored with its own type
        // marker, and BaseLesson's class loader is needed to find that class when rebuilding it.
        morningLessons = in.readArrayList(BaseLesson.class.getClassLoader());
        afternoonLessons = in.readArrayList(BaseLesson.class.getClassLoader());
        eveningLessons = in.readArrayList(BaseLesson.class.getClassLoader());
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeList(morningLessons);
        dest.writeList(afternoonLessons);
        dest.writeList(eveningLessons);
    }

    /**
     * True only when all three lists are null or empty; a single lesson in any period makes it
     * false.
     */
    public boolean isEmpty() {
        return (morningLessons == null || morningLessons.isEmpty()) && (afternoonLessons == null || afternoonLessons.isEmpty())
                && (eveningLessons == null || eveningLessons.isEmpty());
    }
}
