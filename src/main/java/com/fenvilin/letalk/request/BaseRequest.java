/*
 * Keeps a request's routing and timing settings in a Bundle and gives it a sequential id. The
 * constructor takes the next id from a shared counter. It then copies any @RequestConfig values
 * found on the runtime class into the bundle through the setters, so setter calls made later
 * overwrite them.
 */
package com.fenvilin.letalk.request;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseRequest implements Request {

    private Bundle params;
    /**
     * Static and atomic, so concurrent constructions never get the same id until the counter wraps
     * past Integer.MAX_VALUE; the first request gets 0.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(0);
    private int requestId;

    public BaseRequest() {
        params = new Bundle();
        requestId = requestIdCounter.getAndIncrement();
        // Apply the settings declared by @RequestConfig on the concrete request class
        RequestConfig config = getClass().getAnnotation(RequestConfig.class);
        // Without the annotation no keys are put, so getParams returns an empty bundle until a
        // setter is called.
        if (config != null) {
            setServiceId(config.serviceId());
            setCmdId(config.cmdId());
            setTimeOutSupported(config.timeOutSupport());
            setTimeOut(config.timeOut());
            setRetry(config.retry());
        }
    }

    public void setServiceId(int serviceId) {
        params.putInt("service_id", serviceId);
    }

    public void setCmdId(int cmdId) {
        params.putInt("cmd_id", cmdId);
    }

    public void setTimeOutSupported(boolean timeOutSupported) {
        params.putBoolean("TIME_OUT_SUPPORT", timeOutSupported);
    }

    public void setTimeOut(int timeOut) {
        params.putInt("TIME_OUT", timeOut);
    }

    public void setRetry(boolean retry) {
        params.putBoolean("IS_RETRY", retry);
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public Integer getRequestId() {
        return requestId;
    }
}
