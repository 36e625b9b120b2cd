/*
 * Groups a list of course entries under an int groupId, parsed by Gson from the JSON key list and
 * parcelled as groupId then the typed course list.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeLesson implements Parcelable{

    @SerializedName("groupId")
    public int groupId;
    @SerializedName("list")
    public List<CourseDetailEntity> courses;


    private NoticeLesson(Parcel in) {
        groupId = in.readInt();
        // Each course is rebuilt through CourseDetailEntity.CREATOR, matching writeTypedList in
        // writeToParcel, so its selected flag survives the trip.
        courses = in.createTypedArrayList(CourseDetailEntity.CREATOR);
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeTypedList(courses);
    }
}
