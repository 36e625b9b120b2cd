package com.meltavel.mobilemiddle.socket.socketdata.courseware.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a courseware file: the image urls of its steps, in order.
 */
public class CoursewarePageData implements Serializable {

    public List<String> paths;

    public List<String> getPaths() {
        return paths;
    }
}
