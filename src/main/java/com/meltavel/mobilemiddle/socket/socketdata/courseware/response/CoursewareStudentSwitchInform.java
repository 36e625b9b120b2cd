/*
 * Socket response that adds two boolean flags, enable and server, to the inherited type and
 * failure fields; both read false until set.
 */
package com.meltavel.mobilemiddle.socket.socketdata.courseware.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * 功    能：课件筛选响应数据<br>
 */

public class CoursewareStudentSwitchInform extends SocketBaseResponse {
    private boolean enable;
    private boolean server;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }
}
