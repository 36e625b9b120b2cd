package com.meltavel.mobilemiddle.socket.socketdata.media;

import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewarePageData;

import java.io.Serializable;
import java.util.List;

/**
 * A media file of the lesson (type 273 and the login reply's list). Two beans are the same file
 * when their fileIds are equal, so an update replaces the earlier bean.
 */
public class MediaBean implements Serializable {

    private String fileId;
    private List<CoursewarePageData> filePath;
    private int position;
    private int status;
    private String transType;

    public String getFileId() {
        return fileId;
    }

    public List<CoursewarePageData> getFilePath() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public String getTransType() {
        return transType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBean && fileId != null && fileId.equals(((MediaBean) o).fileId);
    }

    @Override
    public int hashCode() {
        return fileId != null ? fileId.hashCode() : 0;
    }
}
