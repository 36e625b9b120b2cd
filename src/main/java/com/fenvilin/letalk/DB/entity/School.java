/*
 * Serializable school record filled by Gson from JSON. Its nature, type and code are kept as raw
 * values, and the school's stage ids come from the stageIds key.
 */
package com.fenvilin.letalk.DB.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class School implements Serializable{

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("schoolName")
    public String schoolName;

    @SerializedName("schoolNature")
    public int schoolNature;

    @SerializedName("schoolType")
    public int schoolType;

    @SerializedName("userId")
    public long userId;

    @SerializedName("schoolCode")
    public String schoolCode;

    @SerializedName("stageIds")
    public List<Integer> schoolStageIdList = new ArrayList<>();//学校的支持的学段

}
