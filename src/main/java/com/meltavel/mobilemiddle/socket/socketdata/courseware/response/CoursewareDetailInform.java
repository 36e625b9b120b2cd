/*
 * Socket response carrying a courseware file's state. Eight of its fields share names and types
 * with CoursewareData (fileId, count, name, curPage, filePath, suffix, transcodingStatus,
 * transType), so those copy across directly. curDetail, isClose and taskId have no counterpart
 * there.
 */
package com.meltavel.mobilemiddle.socket.socketdata.courseware.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewarePageData;

import java.util.List;

/**
 * 功    能：课件翻页响应数据<br>
 */

public class CoursewareDetailInform extends SocketBaseResponse {

    private String fileId;
    private int count;
    private String name;
    private int curPage;
    private List<CoursewarePageData> filePath;
    /**
     * curDetail holds CoursewarePageData, the same element type as filePath, whereas
     * CoursewareData keeps its drawing records as CoursewareDrawData, so curDetail cannot go into
     * CoursewareData.details without conversion.
     */
    private List<CoursewarePageData> curDetail;
    /**
     * Accessors are isClose() and setClose(...), so the JavaBean property is close rather than the
     * field name isClose.
     */
    private boolean isClose;
    private String suffix;
    private int transcodingStatus;
    private String transType;
    /**
     * Stays null until set; CoursewareData has no field to receive it.
     */
    private String taskId;

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public int getTranscodingStatus() {
        return transcodingStatus;
    }

    public void setTranscodingStatus(int transcodingStatus) {
        this.transcodingStatus = transcodingStatus;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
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

    public List<CoursewarePageData> getCurDetail() {
        return curDetail;
    }

    public void setCurDetail(List<CoursewarePageData> curDetail) {
        this.curDetail = curDetail;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
