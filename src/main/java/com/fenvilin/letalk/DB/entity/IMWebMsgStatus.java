/*
 * Plain public-field holder pairing a message id with its status and message type.
 */
package com.fenvilin.letalk.DB.entity;

public class IMWebMsgStatus {
    public String id;
    public int status;
    public int msgType;
}
