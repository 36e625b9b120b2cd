package com.fenvilin.letalk.http.entity.lesson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 班级信息
 */

public class ClassInfo implements Serializable {

    /**
     * 班级id
     */
    @SerializedName("classId")
    public long classId;
    /**
     * 班级名称
     */
    @SerializedName("className")
    public String className;

    /**
     * 班级类型
     */
    @SerializedName("type")
    public int classType;
    
    /**
     * 班级的角色列表
     */
    @SerializedName("roles")
    public List<Integer> roles;
}
