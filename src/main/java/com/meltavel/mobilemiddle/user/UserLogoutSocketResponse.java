package com.meltavel.mobilemiddle.user;

/**
 * Payload for socket type "201". Each logouts row follows the OnlineArrayUtils column layout.
 */
public class UserLogoutSocketResponse {

    private String[][] logouts;
    private int onlineCount;

    public String[][] getLogouts() {
        return logouts;
    }

    public int getOnlineCount() {
        return onlineCount;
    }
}
