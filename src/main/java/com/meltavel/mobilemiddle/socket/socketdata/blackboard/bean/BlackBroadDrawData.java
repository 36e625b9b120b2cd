/*
 * Pairs an int m with a BlackBroadData p through plain accessors; until set, m is 0 and p is null.
 */
package com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean;

/**
 * 功    能：黑板绘图模式和模型<br>
 */

public class BlackBroadDrawData {
    private int m;
    private BlackBroadData p;

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public BlackBroadData getP() {
        return p;
    }

    public void setP(BlackBroadData p) {
        this.p = p;
    }
}
