/*
 * A Gson-mapped courseware file: its page count, its name, a poster, and a list of PageIndex
 * pages. The JSON key "id" fills resourceId.
 */
package com.fenvilin.player.strongclasslib.entity.courseware;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;

import java.util.List;

public class CoursewareFile extends BaseEntity {

    @SerializedName("pageCount")
    public int pageCount;

    @SerializedName("id")
    public String resourceId;

    @SerializedName("name")
    public String name;

    @SerializedName("poster")
    public String poster;

    @SerializedName("pages")
    public List<PageIndex> pages;
}
