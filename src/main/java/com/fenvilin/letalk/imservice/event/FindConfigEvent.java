/*
 * Three plain enum signals with no payload; the value itself is the event.
 */
package com.fenvilin.letalk.imservice.event;

public enum FindConfigEvent {
    FIND_CONFIG_LOAD_SUCCESS,// 发现页面组件初始化成功
    FIND_CONFIG_LOAD_FAILURE,// 发现页面组件初始化失败
    FIND_SHOW_FRAGMENT,// 显示发现页面
}
