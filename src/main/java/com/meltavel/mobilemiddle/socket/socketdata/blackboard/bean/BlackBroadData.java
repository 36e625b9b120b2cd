/*
 * Mutable bean for one blackboard drawing entry, with the same field names and types as
 * BlackBroadDrawInform, so values copy across one for one.
 */
package com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean;

import com.meltavel.mobilecommon.paint.DrawBaseModel;

/**
 * 功    能：黑板绘图fragment得到的数据转服务器所需数据<br>
 */

public class BlackBroadData {
    private DrawBaseModel detail;

    private int index;
    /**
     * Accessors isClear/setClear and isOld/setOld name the JavaBean properties clear and old,
     * while the fields are isClear and isOld, so field-based and accessor-based mappers see
     * different names.
     */
    private boolean isClear;
    private long userId;
    private boolean isOld;

    public DrawBaseModel getDetail() {
        return detail;
    }

    public void setDetail(DrawBaseModel detail) {
        this.detail = detail;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isClear() {
        return isClear;
    }

    public void setClear(boolean clear) {
        isClear = clear;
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
