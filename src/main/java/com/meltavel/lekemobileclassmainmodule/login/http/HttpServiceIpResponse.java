/*
 * Holds the connection endpoints from a server allocation reply: general, LAN and WAN addresses
 * and server ids, separate video and audio addresses, a LAN file server with its type, and a
 * stream type.
 */
package com.meltavel.lekemobileclassmainmodule.login.http;

import com.meltavel.base.http.HttpBaseResponse;

public class HttpServiceIpResponse extends HttpBaseResponse{
    public String ip;
    public String serverId;
    public String lanFsIp;
    public int lanFsType;
    public int streamType;

    public String lanIp;
    public String wanIp;

    public String videoIp;
    public String audioIp;

    public String wanServerId;
    public String lanServerId;

    public String lanDownWanHost;
}
