/*
 * Plain public-field holder for a system message or to-do notice, with its title, content and
 * times.
 */
package com.fenvilin.letalk.DB.entity;

public class IMSysMsgAndTodoNotify {
    public String id;
    public String title;
    public long createOn;
    public int type;
    public long startTime;
    public long closedTime;
    public String content;
}
