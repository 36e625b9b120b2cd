/*
 * Wraps a student's lesson attendance figures for the find page. The outer object holds one
 * StudentLesson read from the studentLesson key. StudentLesson holds the absence, early-leave and
 * late counts plus a detail link. Both types are Parcelable: the outer one writes its lesson as a
 * nested parcelable that may be null, and each type reads its fields back in the order it writes
 * them.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @Description : 发现_教育动态_学生动态
 */
public class FindEduStudentDynamic implements Parcelable {
    @SerializedName(value = "studentLesson")
    private StudentLesson studentLesson;

    /**
     * Reads the nested lesson through StudentLesson's class loader. A lesson written as null comes
     * back null, so callers of getStudentLesson must allow for null.
     */
    private FindEduStudentDynamic(Parcel in) {
        studentLesson = in.readParcelable(StudentLesson.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(studentLesson, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindEduStudentDynamic> CREATOR = new Creator<FindEduStudentDynamic>() {
        @Override
        public FindEduStudentDynamic createFromParcel(Parcel in) {
            return new FindEduStudentDynamic(in);
        }

        @Override
        public FindEduStudentDynamic[] newArray(int size) {
            return new FindEduStudentDynamic[size];
        }
    };

    public StudentLesson getStudentLesson() {
        return studentLesson;
    }

    /**
     * The counts come from the absence, earlyOut and late keys, and the link comes from
     * detailHref. A key missing from the JSON leaves its count at 0.
     */
    public static class StudentLesson implements Parcelable {
        @SerializedName(value = "absence")
        private int absenceCount;
        @SerializedName(value = "earlyOut")
        private int earlyOutCount;
        @SerializedName(value = "late")
        private int lateCount;
        @SerializedName(value = "detailHref")
        private String detailHref;

        /**
         * Must read the absence, early-out and late counts and then the href, mirroring
         * writeToParcel. Because all three counts are ints, swapping two reads would silently swap
         * the counts rather than fail.
         */
        private StudentLesson(Parcel in) {
            absenceCount = in.readInt();
            earlyOutCount = in.readInt();
            lateCount = in.readInt();
            detailHref = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(absenceCount);
            dest.writeInt(earlyOutCount);
            dest.writeInt(lateCount);
            dest.writeString(detailHref);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StudentLesson> CREATOR = new Creator<StudentLesson>() {
            @Override
            public StudentLesson createFromParcel(Parcel in) {
                return new StudentLesson(in);
            }

            @Override
            public StudentLesson[] newArray(int size) {
                return new StudentLesson[size];
            }
        };

        public int getAbsenceCount() {
            return absenceCount;
        }

        public String getDetailHref() {
            return detailHref;
        }

        public int getEarlyOutCount() {
            return earlyOutCount;
        }

        public int getLateCount() {
            return lateCount;
        }
    }
}
