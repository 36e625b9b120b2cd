/*
 * Holds one child record that Gson fills from the JSON keys studentId, studentName and school,
 * read back through getters only.
 */
package com.fenvilin.letalk.ui.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 孩子信息
 */

public class ChildInfo {
    @SerializedName("studentId")
    private long   studentId;
    @SerializedName("studentName")
    private String studentName;

    public boolean getSchool() {
        return school;
    }

    @SerializedName("school")
    private boolean school;

    @Override
    public String toString() {
        return "ChildInfo{" +
                "studentId=" + studentId +
                ", studentName='" + studentName + '\'' +
                '}';
    }

    public long getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }
}
