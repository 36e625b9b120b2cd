package com.meltavel.mobilemiddle.socket.socketdata.login.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;

/**
 * The server's notice that this login is about to be logged out (type 213).
 */
public class SocketServerPreLogoutInform extends SocketBaseResponse {
}
