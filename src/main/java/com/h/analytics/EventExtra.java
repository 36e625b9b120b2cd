package com.h.analytics;

/**
 * 事件扩展类
 */
public interface EventExtra {
}
