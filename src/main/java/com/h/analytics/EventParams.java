/*
 * Mutable map of named values posted on the event bus; it starts empty.
 */
package com.h.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述事件业务部分数据
 */
public class EventParams {
    public Map values = new HashMap();
}
