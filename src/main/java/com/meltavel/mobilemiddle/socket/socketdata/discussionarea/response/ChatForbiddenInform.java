/*
 * Carries a socket notice that turns text chat on or off for the one student named by studentId,
 * with enable telling which.
 */
package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * 关闭开启某一个文字聊天通知
 */
public class ChatForbiddenInform extends SocketBaseResponse {

    private boolean enable;
    private int studentId;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }
}
