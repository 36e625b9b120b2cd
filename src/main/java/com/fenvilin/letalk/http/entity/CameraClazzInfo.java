/*
 * Holds one class's name and its camera entries as read from JSON through the serialized names,
 * plus a checked flag that only setChecked changes; the name and camera list have getters but no
 * setters.
 */
package com.fenvilin.letalk.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraClazzInfo {

    /**
     * 班级名称
     */
    @SerializedName("clazzName")
    private String clazzName;

    /**
     * 该班级下摄像头信息
     */
    @SerializedName("cameraInfos")
    private List<MonitoringInfo> cameraInfos;

    /**
     * 是否被选中
     */
    private boolean checked;

    public String getClazzName() {
        return clazzName;
    }

    public List<MonitoringInfo> getCameraInfos() {
        return cameraInfos;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
