package com.fenvilin.letalk.imservice.event;

/**
 * 关闭 PasswordReset activity事件通知
 */

public enum ClosePasswordResetEvent {

    /**
     * 关闭 PasswordReset activity 活动
     *
     */
    CLOSE_ACT_PSWRESETACTIVITY;
}
