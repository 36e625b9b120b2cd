/*
 * Shared base for calls to the "homework" service: it fixes the service name, reads url and ticket
 * from CmakeGlobalData each time they are asked for, and reports the device as "android";
 * subclasses add method and params.
 */
package com.fenvilin.player.strongclasslib.homework;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.request.BaseRequest;

public class HomeworkRequest extends BaseRequest {

    @Override
    protected String getService() {
        return "homework";
    }

    @Override
    protected String getUrl() {
        return CmakeGlobalData.apiUrl;
    }

    @Override
    protected String getTicket() {
        return CmakeGlobalData.getTicket();
    }

    @Override
    protected String getDevice() {
        return "android";
    }

}
