/*
 * Mutable holder for one event: target endpoint, module and action labels, a data map and optional
 * extras, all null by default.
 */
package com.h.analytics;

import android.util.Pair;

import java.util.Map;

/**
 * 描述事件内容
 */
public class Event {

    public Endpoint endpoint = null; // 端点

    public String module = null; // 模块

    public String action = null; // 操作

    public Map data = null; // 业务数据

    public Pair pair = null; // 键值

    public EventExtra extra  = null;

    public String tag = null;

}
