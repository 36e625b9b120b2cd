/*
 * Mutable result holder with public status, request type and an untyped data payload that
 * receivers cast per request.
 */
package com.fenvilin.letalk.imservice.event;

/**
 * 请求服务的结果
 */
public class ResponseEvent {

    public enum ResponseStatus {
        RSP_SUCCESS,
        RSP_FAILURE,
        TIMEOUT;
    }

    public enum RequestType {

        /**
         * 用户详细信息
         */
        GetUserDetail

    }


    public Object data;

    public ResponseStatus status;

    public RequestType request;
}
