package com.fenvilin.letalk.imservice.event;

/**
 * Login progress, posted on EventBus by IMLoginManager. The main (HTTP) login ends in
 * LOGIN_MAIN_OK or a failure; the message-server login that follows ends in LOGIN_OK. A login
 * from the stored account gives LOCAL_LOGIN_SUCCESS first and LOCAL_LOGIN_MSG_SERVICE once the
 * message server has accepted it.
 */
public enum LoginEvent {
    NONE,
    LOGINING,
    LOGIN_MAIN_OK,
    LOGIN_MAIN_FAIL,
    LOGIN_OK,
    LOGIN_AUTH_FAILED,
    LOGIN_INNER_FAILED,
    LOGIN_BREAK,
    LOGIN_NEED_SET_PASSWORD,
    LOGIN_NOT_BIND_PHONE,
    LOGIN_NOT_VERIFY_PHONE,
    LOCAL_LOGIN_SUCCESS,
    LOCAL_LOGIN_MSG_SERVICE,
    LOGIN_OUT
}
