package com.meltavel.mobilemiddle.socket.socketdata.blackboard.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;

import java.util.List;

/**
 * One blackboard page of a page change (type 209 carries a list of them), with its strokes.
 */
public class BlackBroadPickInform extends SocketBaseResponse {

    private List<BlackBroadDrawData> draw;

    public List<BlackBroadDrawData> getDraw() {
        return draw;
    }
}
