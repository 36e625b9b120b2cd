/*
 * Describes one lesson attached to an announcement: lesson, teacher and school ids and names, plus
 * start and end values. It is read from JSON and passes between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheLesson implements Parcelable {

    /**
     * The ids and times are primitive longs, so a value missing from the JSON is left at 0, not
     * null.
     */
    @SerializedName("lessonId")
    public long lessonId;
    @SerializedName("lessonName")
    public String lessonName;
    @SerializedName("teacherId")
    public long teacherId;
    @SerializedName("teacherName")
    public String teacherName;
    @SerializedName("start")
    public long start;
    @SerializedName("end")
    public long end;
    @SerializedName("schoolId")
    public long schoolId;
    @SerializedName("schoolName")
    public String schoolName;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the same eight fields in the order writeToParcel writes them; longs and strings must
     * line up one for one, or every later field is misread.
     */
    protected AfficheLesson(Parcel in) {
        lessonId = in.readLong();
        lessonName = in.readString();
        teacherId = in.readLong();
        teacherName = in.readString();
        start = in.readLong();
        end = in.readLong();
        schoolId = in.readLong();
        schoolName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lessonId);
        dest.writeString(lessonName);
        dest.writeLong(teacherId);
        dest.writeString(teacherName);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
    }

    public static final Parcelable.Creator<AfficheLesson> CREATOR = new Parcelable.Creator<AfficheLesson>() {
        @Override
        public AfficheLesson createFromParcel(Parcel in) {
            return new AfficheLesson(in);
        }

        @Override
        public AfficheLesson[] newArray(int size) {
            return new AfficheLesson[size];
        }
    };

}
