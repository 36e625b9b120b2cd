/*
 * Socket response for a blackboard drawing push: to the inherited type and failure fields it adds
 * the five fields BlackBroadData also holds, with the same names and types.
 */
package com.meltavel.mobilemiddle.socket.socketdata.blackboard.response;

import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * 功    能：服务端返回黑板绘图的响应数据<br>
 */

public class BlackBroadDrawInform extends SocketBaseResponse {
    private boolean isClear;
    private int index;
    /**
     * Until set, detail is null, index and userId are 0 and both flags are false, so an unfilled
     * response reads as entry index 0 from user 0.
     */
    private DrawBaseModel detail;
    private long userId;
    private boolean isOld;

    public boolean isClear() {
        return isClear;
    }

    public void setClear(boolean clear) {
        isClear = clear;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DrawBaseModel getDetail() {
        return detail;
    }

    public void setDetail(DrawBaseModel detail) {
        this.detail = detail;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isOld() {
        return isOld;
    }

    public void setOld(boolean old) {
        isOld = old;
    }
}
