/*
 * Serializable holder of the same name and id fields as CourseGroup.
 */
package com.fenvilin.player.strongclasslib.course.model;

import java.io.Serializable;

/**
 * CourseGroupBrief不存储CourseWare信息
 */
public class CourseGroupBrief implements Serializable {
    public String gcName;       // 分组/章节名称
    public Long gcId;           // 分组ID
}
