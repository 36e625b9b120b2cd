/*
 * Describes one course session, with its course, teacher, school and start time, plus a selected
 * flag that has no JSON key annotation. NoticeLesson holds a list of these. Each instance is
 * parcelled field by field, and equality covers the six server fields so instances can be compared
 * or kept in hash-based collections.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CourseDetailEntity implements Parcelable {
    @SerializedName("courseName")
    public String courseName;
    @SerializedName("teacherName")
    public String teacherName;
    @SerializedName("schoolId")
    public long schoolId;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("courseId")
    public long courseId;
    /**
     * Not annotated, so Gson maps it by field name if the JSON has it; it is parcelled but left
     * out of equals and hashCode, so two entries differing only in selection are equal.
     */
    public boolean selected;

    private CourseDetailEntity(Parcel in) {
        courseName = in.readString();
        teacherName = in.readString();
        schoolId = in.readLong();
        startTime = in.readLong();
        schoolName = in.readString();
        courseId = in.readLong();
        // The flag travels as the last byte written by writeToParcel, 1 for true and 0 for false;
        // any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<CourseDetailEntity> CREATOR = new Creator<CourseDetailEntity>() {
        @Override
        public CourseDetailEntity createFromParcel(Parcel in) {
            return new CourseDetailEntity(in);
        }

        @Override
        public CourseDetailEntity[] newArray(int size) {
            return new CourseDetailEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseName);
        dest.writeString(teacherName);
        dest.writeLong(schoolId);
        dest.writeLong(startTime);
        dest.writeString(schoolName);
        dest.writeLong(courseId);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CourseDetailEntity that = (CourseDetailEntity) o;

        if (schoolId != that.schoolId) return false;
        if (startTime != that.startTime) return false;
        if (courseId != that.courseId) return false;
        if (courseName != null ? !courseName.equals(that.courseName) : that.courseName != null)
            return false;
        if (teacherName != null ? !teacherName.equals(that.teacherName) : that.teacherName != null)
            return false;
        return schoolName != null ? schoolName.equals(that.schoolName) : that.schoolName == null;
    }

    @Override
    public int hashCode() {
        int result = courseName != null ? courseName.hashCode() : 0;
        result = 31 * result + (teacherName != null ? teacherName.hashCode() : 0);
        // A long is folded into an int by XOR-ing its upper 32 bits into the lower ones; for
        // example schoolId 0x100000001 gives 0x100000000, which casts to 0.
        result = 31 * result + (int) (schoolId ^ (schoolId >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (schoolName != null ? schoolName.hashCode() : 0);
        result = 31 * result + (int) (courseId ^ (courseId >>> 32));
        return result;
    }
}
