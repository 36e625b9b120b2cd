/*
 * Posts an internal error to the event bus as an sdk/error event on the default endpoint, at most
 * once for each message hash kept in ErrorUtil.reportedErrors.
 */
package com.h.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * 上报SDK内部异常，相同消息只上报一次
 */
final class CrashReporter implements Runnable {
    final Throwable throwable;

    CrashReporter(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void run() {
        try {
            // Errors with the same message share a hash, so only the first one is posted even if
            // their types or stacks differ.
            final String md5 = DataEncoder.hash(throwable.getMessage());
            if (!ErrorUtil.reportedErrors.contains(md5)) {
                Event event = new Event();
                event.module = "sdk";
                event.action = "error";
                Map stacks = new TreeMap();
                stacks.put("type", throwable.toString());
                stacks.put("msg", throwable.getMessage());
                stacks.put("stack", ErrorUtil.getStackTrace(throwable));
                event.data = stacks;
                event.endpoint = Endpoint.DEFAULT;
                EventBus2.getInstance().post(event);
                // Recorded only after a successful post, so if posting throws, a later run can try
                // again.
                ErrorUtil.reportedErrors.add(md5);
            }
        } catch (Throwable t) {

        }
    }
}
