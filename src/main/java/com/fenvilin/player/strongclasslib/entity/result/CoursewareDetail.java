/*
 * Gson-mapped courseware details; the JSON key "cwContent" fills content, alongside the courseware
 * name, voicePath and fileId.
 */
package com.fenvilin.player.strongclasslib.entity.result;

import com.google.gson.annotations.SerializedName;

public class CoursewareDetail extends BaseEntity {

    @SerializedName("cwContent")
    public String content;

    @SerializedName("coursewareName")
    public String coursewareName;

    @SerializedName("voicePath")
    public String voicePath;

    @SerializedName("fileId")
    public String fileId;
}
