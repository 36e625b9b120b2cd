/*
 * One Gson-mapped page entry: an int index and its list of path strings.
 */
package com.fenvilin.player.strongclasslib.entity.courseware;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;

import java.util.List;

public class PageIndex extends BaseEntity {

    @SerializedName("index")
    public int index;
    @SerializedName("paths")
    public List<String> paths;
}
