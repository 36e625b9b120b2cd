/*
 * Serializable chapter group with a name, an id and its courseware; cwList starts empty rather
 * than null.
 */
package com.fenvilin.player.strongclasslib.course.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseGroup implements Serializable {
    public String gcName;       // 分组/章节名称
    public Long gcId;           // 分组ID
    public ArrayList<CourseWare> cwList = new ArrayList<>();
}
