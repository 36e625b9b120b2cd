/*
 * Describes one course offering, with course, teacher, school and start time read from JSON by
 * Gson, plus a selected flag, and travels as a Parcelable. equals and hashCode compare the six
 * data fields and leave out selected. A selected and an unselected copy of the same course are
 * therefore equal and hash alike, so collection lookups match a course whatever its selection
 * state.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ desc 选中课实体类
 */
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

    public boolean selected = false;

    protected CourseDetailEntity(Parcel in) {
        courseName = in.readString();
        teacherName = in.readString();
        schoolId = in.readLong();
        startTime = in.readLong();
        schoolName = in.readString();
        courseId = in.readLong();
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
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain CourseDetailEntity.
        if (o == null || getClass() != o.getClass()) return false;

        CourseDetailEntity entity = (CourseDetailEntity) o;

        if (schoolId != entity.schoolId) return false;
        if (startTime != entity.startTime) return false;
        if (courseId != entity.courseId) return false;
        // Null-safe string comparison: two nulls count as equal, a null and a non-null as
        // different; the same pattern covers teacherName and schoolName.
        if (courseName != null ? !courseName.equals(entity.courseName) : entity.courseName != null)
            return false;
        if (teacherName != null ? !teacherName.equals(entity.teacherName) : entity.teacherName != null)
            return false;
        return schoolName != null ? schoolName.equals(entity.schoolName) : entity.schoolName == null;
    }

    @Override
    public int hashCode() {
        int result = courseName != null ? courseName.hashCode() : 0;
        result = 31 * result + (teacherName != null ? teacherName.hashCode() : 0);
        // A long is folded into an int by xoring its high and low 32 bits; for schoolId
        // 0x100000003 the shift gives 1, the xor gives 0x100000002, and the cast keeps 2.
        result = 31 * result + (int) (schoolId ^ (schoolId >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (schoolName != null ? schoolName.hashCode() : 0);
        result = 31 * result + (int) (courseId ^ (courseId >>> 32));
        return result;
    }
}
