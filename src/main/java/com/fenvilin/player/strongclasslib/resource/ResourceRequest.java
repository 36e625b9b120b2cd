/*
 * Base for calls to the "resource" service: it reports the device as "android" and reads url and
 * ticket from CmakeGlobalData on each call. Subclasses add the method and params, and may override
 * the service name.
 */
package com.fenvilin.player.strongclasslib.resource;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.request.BaseRequest;

public class ResourceRequest extends BaseRequest {

    @Override
    protected String getDevice() {
        return "android";
    }

    @Override
    protected String getService() {
        return "resource";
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
