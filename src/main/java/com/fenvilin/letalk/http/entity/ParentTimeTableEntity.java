/*
 * Holds one date and each child's lessons for that date. Gson fills it, a Parcel carries the date
 * and then the list, and findLesson picks out one child's entry.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentTimeTableEntity implements Parcelable {

    /**
     * date is a long; its unit is not fixed here.
     */
    @SerializedName("date")
    public long date;
    @SerializedName("childrenLessonList")
    public List<ChildrenLesson> childrenLessonList;

    public ParentTimeTableEntity() {
    }


    protected ParentTimeTableEntity(Parcel in) {
        date = in.readLong();
        childrenLessonList = in.createTypedArrayList(ChildrenLesson.CREATOR);
    }

    public static final Creator<ParentTimeTableEntity> CREATOR = new Creator<ParentTimeTableEntity>() {
        @Override
        public ParentTimeTableEntity createFromParcel(Parcel in) {
            return new ParentTimeTableEntity(in);
        }

        @Override
        public ParentTimeTableEntity[] newArray(int size) {
            return new ParentTimeTableEntity[size];
        }
    };

    /**
     * A linear scan that returns the first ChildrenLesson whose userId equals uid, or null when
     * none matches. For example, with userIds 5, 7, 7 and uid 7, it returns the second entry and
     * stops there.
     */
    public ChildrenLesson findLesson(long uid){
        ChildrenLesson lesson = null;
        for(ChildrenLesson child : childrenLessonList){
            if(child.userId == uid){
                lesson = child;
                break;
            }
        }
        return lesson;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(date);
        parcel.writeTypedList(childrenLessonList);
    }


}
