package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * The teacher opened or closed the class chat (type 232).
 */
public class ChatSetInfrom extends SocketBaseResponse {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }
}
