/*
 * Carries a login message: the online count and the per-user rows that ClassPersonsManager reads
 * through OnlineArrayUtils.
 */
package com.meltavel.mobilemiddle.user;

public class UserLoginSocketResponse {

    private String[][] onlines;
    private int onlineCount;

    public String[][] getOnlines() {
        return onlines;
    }

    public void setOnlines(String[][] onlines) {
        this.onlines = onlines;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }
}
