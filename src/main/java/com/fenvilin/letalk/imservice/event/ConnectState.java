/*
 * Lists the stages of reaching a message server, from requesting its addresses through connecting
 * to disconnection, plus NONE and CONNECT_DIS_BREAK.
 */
package com.fenvilin.letalk.imservice.event;

public enum ConnectState {
    NONE,
    REQING_MSG_SERVER_ADDRS, // 请求用于消息服务器的地址
    REQ_MSG_SERVER_ADDRS_FAILED, // 请求用于消息服务器的地址失败
    REQ_MSG_SERVER_ADDRS_SUCCESS, // 请求用于消息服务器的地址成功
    CONNECTING_MSG_SERVER, // 正在连接
    CONNECT_MSG_SERVER_SUCCESS, // 连接成功
    CONNECT_MSG_SERVER_FAILED, // 连接失败
    MSG_SERVER_DISCONNECTED, // 服务器断开
    CONNECT_DIS_BREAK
}
