/*
 * Serializable course record with public fields only: ids, display text, progress counts, dates,
 * price and int flags; it holds no logic.
 */
package com.fenvilin.player.strongclasslib.course.model;

import java.io.Serializable;

public class CourseInfo implements Serializable {
    public String courseName;       // 课程名称
    public Long courseId;           // 课程ID
    public Long stuCid;             // 购买记录ID
    public Long subjectId;          // 科目ID
    public String gradeName;        // 年级名称
    public String imageUrl;         // 课程封面地址
    public int totalCount;          // 章节总课节数量
    public int doneCount;           // 已完成课节数量
    public int type;                // 课程类型
    /**
     * Start and expiry are kept as strings and joinDate as a Long; nothing here parses them.
     */
    public String beginTime;
    public String expiredDate;
    public int expiredStatus;
    public Long joinDate;           // 加入课程时间
    public double price;            // 价格
    public int hasClass;            // 是否添加到课表中
    public int isDrag;             // 是否允许拖动
    public int isRepeatPlay;
}
