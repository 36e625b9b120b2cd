package com.meltavel.mobilemiddle.socket.socketdata.courseware.response;

import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * A stroke drawn on the shown courseware page (types 242 and 1002176), or, with isClear, the
 * page wiped.
 */
public class CoursewareDrawInform extends SocketBaseResponse {

    private boolean isClear;
    private DrawBaseModel detail;
    private long userId;

    public boolean isClear() {
        return isClear;
    }

    public DrawBaseModel getDetail() {
        return detail;
    }

    public long getUserId() {
        return userId;
    }
}
