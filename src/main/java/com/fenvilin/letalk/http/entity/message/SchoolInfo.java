/*
 * Read-only school record that Gson fills from JSON; the getters only return the fields. When the
 * JSON leaves a key out, schoolNature stays 0 and the stage list stays null, so callers must
 * handle a null list.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchoolInfo {

    @SerializedName("id")
    private long schoolId;

    @SerializedName("name")
    private String schoolName;

    @SerializedName("code")
    private String schoolCode;

    @SerializedName("schoolNature")
    private int schoolNature;

    @SerializedName("schoolStageIds")
    private List<Integer> schoolStageIds;

    public long getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public int getSchoolNature() {
        return schoolNature;
    }

    public List<Integer> getSchoolStageIds() {
        return schoolStageIds;
    }
}
