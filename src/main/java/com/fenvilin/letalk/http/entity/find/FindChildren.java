/*
 * Describes a child by school id, student id and name. These are filled by Gson from the matching
 * keys, by the setters, or from a parcel. Equality compares names without regard to case, and the
 * hash uses only the two ids, so equal objects always share a hash.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindChildren implements Parcelable {
    @SerializedName(value = "schoolId")
    private int schoolId;
    @SerializedName(value = "studentId")
    private int studentId;
    @SerializedName(value = "studentName")
    private String studentName;

    public FindChildren() {
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * The read order must match writeToParcel: schoolId, studentId, then studentName. Reading the
     * two ints in the other order would swap them without any error.
     */
    private FindChildren(Parcel in) {
        schoolId = in.readInt();
        studentId = in.readInt();
        studentName = in.readString();
    }

    public int getSchoolId() {
        return schoolId;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schoolId);
        dest.writeInt(studentId);
        dest.writeString(studentName);
    }

    public static final Creator<FindChildren> CREATOR = new Creator<FindChildren>() {
        @Override
        public FindChildren createFromParcel(Parcel in) {
            return new FindChildren(in);
        }

        @Override
        public FindChildren[] newArray(int size) {
            return new FindChildren[size];
        }
    };

    @Override
    public String toString() {
        return "FindChildren{" +
                "mSchoolId=" + schoolId +
                ", mStudentId=" + studentId +
                ", mStudentName='" + studentName + '\'' +
                '}';
    }

    /**
     * Both ids must match exactly, and the names must match ignoring case; two null names also
     * match. For example, (1, 7, "Amy") equals (1, 7, "AMY") but not (1, 8, "Amy").
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FindChildren that = (FindChildren) o;

        if (schoolId != that.schoolId) return false;
        if (studentId != that.studentId) return false;
        return studentName == null ? that.studentName == null : studentName.equalsIgnoreCase(that.studentName);

    }

    /**
     * Leaves the name out because equals ignores its case, and hashing it directly would give
     * "Amy" and "AMY" different values. For example, schoolId 2 and studentId 5 give 31 × 2 + 5 =
     * 67.
     */
    @Override
    public int hashCode() {
        return 31 * schoolId + studentId;
    }
}
