/*
 * Serializable base for socket responses holding a message type code, a fail flag and failure
 * text.
 */
package com.meltavel.mobilemiddle.socket.base;

import java.io.Serializable;

public class SocketBaseResponse implements Serializable {
    public String messageType;  //websocket返回消息类型
    public boolean fail;	//该条消息是否是fail类型
    public String failMsg;  //失败消息
}
