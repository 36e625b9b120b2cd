/*
 * Serializable summary of one courseware: id, name, time, type, done and undone counts, and school
 * id.
 */
package com.fenvilin.player.strongclasslib.download;

import java.io.Serializable;

public class CoursewareSummary implements Serializable {
    public Long cwId;
    public String cwName;
    public String time;
    public int type;
    public int doneNum;
    public int undoneNum;
    public long schoolId;
}
