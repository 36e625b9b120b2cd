/*
 * A Gson wrapper whose JSON "files" array becomes a list of CoursewareFile; a missing key leaves
 * it null.
 */
package com.fenvilin.player.strongclasslib.entity.courseware;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;

import java.util.List;

public class CoursewareFiles extends BaseEntity {
    @SerializedName("files")
    public List<CoursewareFile> files;
}
