// Stand-in for Getui push's command result (not served).
package com.igexin.sdk.message;

public class GTCmdMessage {

    protected int action;
    protected String appid;
    protected String clientId;

    public int getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }
}
