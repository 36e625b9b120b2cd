package com.fenvilin.letalk.http.entity.lesson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校信息，不包含班级信息
 */

public class SchoolInfo implements Serializable {

    /**
     * 用户相关的学校名称
     */
    @SerializedName("schoolName")
    public String schoolName;
    /**
     * 学校id
     */
    @SerializedName("schoolId")
    public long schoolId;
    /**
     * 用户id
     */
    @SerializedName("userId")
    public long userId;
    /**
     * 学校类型
     */
    @SerializedName("schoolType")
    public int schoolType;
    /**
     * 学校性质
     */
    @SerializedName("schoolNature")
    public int schoolNature;
    /**
     * 注册码
     */
    @SerializedName("schoolCode")
    public String schoolCode;
    /**
     * 学段id列表
     */
    @SerializedName("stageIds")
    public List<Integer> schoolStageIdList = new ArrayList<>();

}
