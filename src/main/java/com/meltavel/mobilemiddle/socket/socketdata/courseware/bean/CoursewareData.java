/*
 * Mutable bean for one courseware file as displayed. It holds the name and id, page count and
 * current page, its pages, two lists of drawing records, load, delete and selection flags, and
 * transcoding details. It has no logic beyond accessors and a partial toString.
 */
package com.meltavel.mobilemiddle.socket.socketdata.courseware.bean;

import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.drawdata.CoursewareDrawData;

import java.util.List;

/**
 * 功    能：课件数据模型 用于展示课件页面<br>
 */
public class CoursewareData {
    private String fileId;
    private int count;
    private String name;
    /**
     * Nothing here ties curPage to count or to the size of filePath; the setters accept any int,
     * so range checks are up to callers.
     */
    private int curPage;//当前播放页
    /**
     * Setters store the caller's list reference without copying, so later changes to that list
     * show through; each list stays null until set.
     */
    private List<CoursewarePageData> filePath;
    private List<CoursewareDrawData> details;
    private boolean isLoaded;
    private boolean isDelete;
    private String suffix;
    private String transType;
    private int transcodingStatus;
    private boolean conversing;
    private double y;
    /**
     * Same element type as details but a separate list; filling one never touches the other.
     */
    private List<CoursewareDrawData> courseNoAccreditDetails;//当关闭发言授权后,保存绘图信息
    private boolean beChosen;
    private int curStep;
    /**
     * Separate from curStep; the accessors keep the field's m prefix, as getmTxtCurSteps and
     * setmTxtCurSteps, so callers must use those exact names.
     */
    private int mTxtCurSteps;


    public boolean isConversing() {
        return conversing;
    }

    public void setConversing(boolean conversing) {
        this.conversing = conversing;
    }

    public boolean isBeChosen() {
        return beChosen;
    }

    public void setBeChosen(boolean beChosen) {
        this.beChosen = beChosen;
    }

    public int getTranscodingStatus() {
        return transcodingStatus;
    }

    public void setTranscodingStatus(int transcodingStatus) {
        this.transcodingStatus = transcodingStatus;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public List<CoursewarePageData> getFilePath() {
        return filePath;
    }

    public void setFilePath(List<CoursewarePageData> filePath) {
        this.filePath = filePath;
    }

    public List<CoursewareDrawData> getDetails() {
        return details;
    }

    public void setDetails(List<CoursewareDrawData> details) {
        this.details = details;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public List<CoursewareDrawData> getCourseNoAccreditDetails() {
        return courseNoAccreditDetails;
    }

    public void setCourseNoAccreditDetails(List<CoursewareDrawData> courseNoAccreditDetails) {
        this.courseNoAccreditDetails = courseNoAccreditDetails;
    }

    public int getCurStep() {
        return curStep;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }

    public int getmTxtCurSteps() {
        return mTxtCurSteps;
    }

    public void setmTxtCurSteps(int mTxtCurSteps) {
        this.mTxtCurSteps = mTxtCurSteps;
    }

    /**
     * Prints only seven fields, leaving out curPage, both drawing lists, isLoaded, isDelete,
     * beChosen, suffix, y and the step counters. fileId prints unquoted while name, filePath and
     * transType are quoted. For fileId "f1", count 3 and name "A" the output begins
     * CoursewareData{fileId=f1, count=3, name='A', and a null field prints as null.
     */
    @Override
    public String toString() {
        return "CoursewareData{" +
                "fileId=" + fileId +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", transType='" + transType + '\'' +
                ", transcodingStatus=" + transcodingStatus +
                ", conversing=" + conversing +
                '}';
    }
}
