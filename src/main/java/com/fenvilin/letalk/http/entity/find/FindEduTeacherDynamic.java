/*
 * Wraps a teacher's figures for the find page in three parts: homework counts, lesson counts and
 * lesson-preparation counts. Gson reads each part from its own key, and each part carries a detail
 * link. The outer type and all three nested types are Parcelable. The outer type writes its parts
 * as nested parcelables in the order homework, lesson, prepareLesson, and every type reads its
 * fields back in the order it writes them. All constructors are private, so only Gson and the
 * CREATOR fields build instances.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @Description : 发现_教育动态_老师动态
 */
public class FindEduTeacherDynamic implements Parcelable {

    /**
     * Any of the three parts is null when its key is missing, and the getters return the parts as
     * stored.
     */
    @SerializedName(value = "teacherHomework")
    private TeacherHomework homework;
    @SerializedName(value = "teacherLessonDynamic")
    private TeacherLesson lesson;
    @SerializedName(value = "teacherPrepareLesson")
    private TeacherPrepareLesson prepareLesson;

    /**
     * Reads the parts in write order. Each readParcelable finds the part's CREATOR through that
     * class's loader and returns null for a part that was written as null.
     */
    private FindEduTeacherDynamic(Parcel in) {
        homework = in.readParcelable(TeacherHomework.class.getClassLoader());
        lesson = in.readParcelable(TeacherLesson.class.getClassLoader());
        prepareLesson = in.readParcelable(TeacherPrepareLesson.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null part is written as a null marker, so the matching read in the constructor returns
        // null instead of failing.
        dest.writeParcelable(homework, 0);
        dest.writeParcelable(lesson, 0);
        dest.writeParcelable(prepareLesson, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindEduTeacherDynamic> CREATOR = new Creator<FindEduTeacherDynamic>() {
        @Override
        public FindEduTeacherDynamic createFromParcel(Parcel in) {
            return new FindEduTeacherDynamic(in);
        }

        @Override
        public FindEduTeacherDynamic[] newArray(int size) {
            return new FindEduTeacherDynamic[size];
        }
    };

    public TeacherHomework getHomework() {
        return homework;
    }

    public TeacherLesson getLesson() {
        return lesson;
    }

    public TeacherPrepareLesson getPrepareLesson() {
        return prepareLesson;
    }

    /**
     * Homework figures read from the assignHw, correctHw and unCorrectHw keys. A missing key
     * leaves its count at 0.
     */
    public static class TeacherHomework implements Parcelable {
        @SerializedName(value = "assignHw")
        private int assignCount;
        @SerializedName(value = "correctHw")
        private int correctCount;
        @SerializedName(value = "unCorrectHw")
        private int unCorrectCount;
        @SerializedName(value = "detailHref")
        private String detailHref;

        /**
         * Reads the assigned, corrected and uncorrected counts and then the href, which is the
         * same order writeToParcel uses.
         */
        private TeacherHomework(Parcel in) {
            assignCount = in.readInt();
            correctCount = in.readInt();
            unCorrectCount = in.readInt();
            detailHref = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(assignCount);
            dest.writeInt(correctCount);
            dest.writeInt(unCorrectCount);
            dest.writeString(detailHref);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * newArray only allocates an empty array of the requested size; createFromParcel does all
         * of the reading.
         */
        public static final Creator<TeacherHomework> CREATOR = new Creator<TeacherHomework>() {
            @Override
            public TeacherHomework createFromParcel(Parcel in) {
                return new TeacherHomework(in);
            }

            @Override
            public TeacherHomework[] newArray(int size) {
                return new TeacherHomework[size];
            }
        };

        public int getAssignCount() {
            return assignCount;
        }

        public String getDetailHref() {
            return detailHref;
        }

        public int getCorrectCount() {
            return correctCount;
        }

        public int getUnCorrectCount() {
            return unCorrectCount;
        }
    }

    /**
     * Lesson figures read from the awaitingLesson, endLesson, notAttendLesson and onLesson keys,
     * each held as a plain int count.
     */
    public static class TeacherLesson implements Parcelable {

        @SerializedName(value = "awaitingLesson")
        private int awaitingCount;
        @SerializedName(value = "endLesson")
        private int endCount;
        @SerializedName(value = "notAttendLesson")
        private int notAttendCount;
        @SerializedName(value = "onLesson")
        private int onCount;
        @SerializedName(value = "detailHref")
        private String detailHref;

        /**
         * Reads four ints and then the href, in exactly the order writeToParcel uses. Since all
         * four counts are ints, reading them out of order would swap counts without any error.
         */
        private TeacherLesson(Parcel in) {
            awaitingCount = in.readInt();
            endCount = in.readInt();
            notAttendCount = in.readInt();
            onCount = in.readInt();
            detailHref = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(awaitingCount);
            dest.writeInt(endCount);
            dest.writeInt(notAttendCount);
            dest.writeInt(onCount);
            dest.writeString(detailHref);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TeacherLesson> CREATOR = new Creator<TeacherLesson>() {
            @Override
            public TeacherLesson createFromParcel(Parcel in) {
                return new TeacherLesson(in);
            }

            @Override
            public TeacherLesson[] newArray(int size) {
                return new TeacherLesson[size];
            }
        };

        public int getAwaitingCount() {
            return awaitingCount;
        }

        public String getDetailHref() {
            return detailHref;
        }

        public int getEndCount() {
            return endCount;
        }

        public int getNotAttendCount() {
            return notAttendCount;
        }

        public int getOnCount() {
            return onCount;
        }
    }

    /**
     * Preparation figures read from the notPrepareLesson and prepareLesson keys, plus the detail
     * link.
     */
    public static class TeacherPrepareLesson implements Parcelable {
        @SerializedName(value = "notPrepareLesson")
        private int notPrepareCount;
        @SerializedName(value = "prepareLesson")
        private int prepareCount;
        @SerializedName(value = "detailHref")
        private String detailHref;

        /**
         * Reads the not-prepared count before the prepared count, matching writeToParcel.
         */
        private TeacherPrepareLesson(Parcel in) {
            notPrepareCount = in.readInt();
            prepareCount = in.readInt();
            detailHref = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(notPrepareCount);
            dest.writeInt(prepareCount);
            dest.writeString(detailHref);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets parcel reading rebuild this type. The outer class's readParcelable reaches it
         * through the class loader it passes in.
         */
        public static final Creator<TeacherPrepareLesson> CREATOR = new Creator<TeacherPrepareLesson>() {
            @Override
            public TeacherPrepareLesson createFromParcel(Parcel in) {
                return new TeacherPrepareLesson(in);
            }

            @Override
            public TeacherPrepareLesson[] newArray(int size) {
                return new TeacherPrepareLesson[size];
            }
        };

        public int getNotPrepareCount() {
            return notPrepareCount;
        }

        public String getDetailHref() {
            return detailHref;
        }

        public int getPrepareCount() {
            return prepareCount;
        }
    }
}
