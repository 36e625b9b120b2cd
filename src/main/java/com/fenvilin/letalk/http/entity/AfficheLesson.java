/*
 * Holds one lesson linked to an announcement, with its teacher, time span and school, read from
 * JSON by Gson and passed as a Parcel. The writer and the Parcel constructor share the order long,
 * string, long, string, then three longs and a string. start and end are primitive longs, so
 * absent JSON values stay 0.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheLesson implements Parcelable{
    @SerializedName("lessonId")public long lessonId;//课程ID
    @SerializedName("lessonName")public String lessonName;//课程名称
    @SerializedName("teacherId")public long teacherId;//接受人ID
    @SerializedName("teacherName")public String teacherName;//接受人姓名
    @SerializedName("start")public long start;
    @SerializedName("end")public long end;
    @SerializedName("schoolId")public long schoolId;
    @SerializedName("schoolName")public String schoolName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lessonId);
        dest.writeString(this.lessonName);
        dest.writeLong(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);
    }

    /**
     * Each read must match the type of the write at the same position (readLong against writeLong,
     * readString against writeString), or every later field is misread.
     */
    protected AfficheLesson(Parcel in) {
        this.lessonId = in.readLong();
        this.lessonName = in.readString();
        this.teacherId = in.readLong();
        this.teacherName = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.schoolId = in.readLong();
        this.schoolName = in.readString();
    }

    public static final Creator<AfficheLesson> CREATOR = new Creator<AfficheLesson>() {
        @Override
        public AfficheLesson createFromParcel(Parcel source) {
            return new AfficheLesson(source);
        }

        @Override
        public AfficheLesson[] newArray(int size) {
            return new AfficheLesson[size];
        }
    };
}
