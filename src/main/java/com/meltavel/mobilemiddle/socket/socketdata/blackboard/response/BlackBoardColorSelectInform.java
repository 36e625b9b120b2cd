package com.meltavel.mobilemiddle.socket.socketdata.blackboard.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * The teacher chose a blackboard background (type 1002173): index of the colour.
 */
public class BlackBoardColorSelectInform extends SocketBaseResponse {

    private int index;

    public int getIndex() {
        return index;
    }
}
