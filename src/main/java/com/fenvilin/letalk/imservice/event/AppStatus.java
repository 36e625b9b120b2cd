/*
 * Three app states: foreground, background, or inside the chat panel.
 */
package com.fenvilin.letalk.imservice.event;

public enum AppStatus {
    /**
     * 前台
     */
    FOREGROUND,
    /**
     * 后台
     */
    BACKGROUND,
    /**
     * 在聊天面板
     */
    ENTER_CHAT_PANEL
}
