/*
 * Holds one approval's title, status, level, remark, reason and several long-valued time stamps as
 * a plain mutable bean, with a getter and setter for each field. It has no annotations and no
 * logic: nothing is validated, converted or derived, and each getter returns exactly the value
 * last set.
 */
package com.fenvilin.letalk.http.entity.oa;


public class ApproveDetail {

    /**
     * Every field starts at its Java default, so a numeric field that was never set reads as 0 and
     * a string reads as null; callers cannot tell a real 0 from a value that is missing.
     */
    private String title;
    private long startTime;
    private int status;
    private long endTime;
    private int level;
    private long createTime;
    private long updateTime;
    private String remark;
    private long submitTime;
    private String reason;
    /**
     * deadline and expireTime are stored apart from endTime, and no setter here checks that any of
     * these times falls before another.
     */
    private long deadline;
    private long expireTime;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
