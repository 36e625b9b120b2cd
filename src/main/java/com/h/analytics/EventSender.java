/*
 * Turns an HTTP send result into an sdk send_ok or send_fail event on the default endpoint, with
 * the request parameters as its data.
 */
package com.h.analytics;

import java.util.Map;

/**
 * 上报http发送结果事件
 */
final class EventSender implements Runnable {
    final Map params;
    final boolean success;

    EventSender(Map params, boolean success) {
        this.params = params;
        this.success = success;
    }

    @Override
    public void run() {
        try {
            if (params != null && !params.isEmpty()) {
                // Successful sends whose targetUrl contains the primary endpoint's host are not
                // reported; String.valueOf turns a missing targetUrl into the text null, which
                // never matches.
                if (success && String.valueOf(params.get("targetUrl")).contains("me.analytics.example")) {
                    return;
                }
                Logger.debug(new String[]{params.toString()});
                Event event = new Event();
                event.module = "sdk";
                event.action = success ? "send_ok" : "send_fail";
                event.data = params;
                event.endpoint = Endpoint.DEFAULT;
                EventBus2.getInstance().post(event);
            }
        } catch (Throwable t) {

        }
    }
}
