/*
 * Empty serializable base type for socket request payloads; it adds no fields.
 */
package com.meltavel.mobilemiddle.socket.base;

import java.io.Serializable;

public class SocketBaseRequest implements Serializable {
}
