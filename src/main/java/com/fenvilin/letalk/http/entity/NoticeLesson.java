/*
 * Groups course details under one group id. Gson reads them from the keys groupId and list, and a
 * Parcel carries the id first and then the list, which CourseDetailEntity.CREATOR rebuilds.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeLesson implements Parcelable {

    @SerializedName("groupId")
    public int groupId;
    @SerializedName("list")
    public List<CourseDetailEntity> courseList;

    /**
     * Only this protected Parcel constructor is declared, so code outside the package and its
     * subclasses cannot create an instance with new.
     */
    protected NoticeLesson(Parcel in) {
        groupId = in.readInt();
        courseList = in.createTypedArrayList(CourseDetailEntity.CREATOR);
    }

    public static final Creator<NoticeLesson> CREATOR = new Creator<NoticeLesson>() {
        @Override
        public NoticeLesson createFromParcel(Parcel in) {
            return new NoticeLesson(in);
        }

        @Override
        public NoticeLesson[] newArray(int size) {
            return new NoticeLesson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId);
        parcel.writeTypedList(courseList);
    }
}
