/*
 * Fixes the device and service for course calls. The URL and ticket are read from CmakeGlobalData
 * on every send, so changes there apply to the next request.
 */
package com.fenvilin.player.strongclasslib.request.course;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.request.BaseRequest;

public class CourseRequest extends BaseRequest {

    @Override
    protected String getDevice() {
        return "android";
    }

    @Override
    protected String getService() {
        return "course";
    }

    @Override
    protected String getUrl() {
        return CmakeGlobalData.apiUrl;
    }

    @Override
    protected String getTicket() {
        return CmakeGlobalData.getTicket();
    }
}
