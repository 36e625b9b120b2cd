package com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.drawdata;

import com.meltavel.mobilecommon.paint.DrawBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The strokes drawn on one page of a courseware file.
 */
public class CoursewareDrawData implements Serializable {

    private int page;
    private List<DrawBaseModel> details;

    public int getPage() {
        return page;
    }

    public List<DrawBaseModel> getDetails() {
        return details;
    }
}
