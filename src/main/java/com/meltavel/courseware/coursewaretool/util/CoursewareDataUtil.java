/*
 * Helpers shared by the model and the fragment for courseware entries.
 */
package com.meltavel.courseware.coursewaretool.util;

import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;

public class CoursewareDataUtil {

    /**
     * Only the exact lowercase value ppt counts, and null returns false.
     */
    public static boolean isPptType(String transType) {
        return "ppt".equals(transType);
    }

    /**
     * Copies the inform's descriptive fields and current page onto an existing entry; current
     * step, scroll offset and drawing details are left as they were.
     */
    public static void fillCoursewareData(CoursewareData data, CoursewareDetailInform inform) {
        data.setTransType(inform.getTransType());
        data.setCount(inform.getCount());
        data.setCurPage(inform.getCurPage());
        data.setFileId(inform.getFileId());
        data.setFilePath(inform.getFilePath());
        data.setName(inform.getName());
        data.setSuffix(inform.getSuffix());
        data.setTranscodingStatus(inform.getTranscodingStatus());
    }
}
