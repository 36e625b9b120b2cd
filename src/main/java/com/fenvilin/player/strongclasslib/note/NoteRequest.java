/*
 * Shared base for calls to the "note" service: it reports the device as "android" and reads url
 * and ticket from CmakeGlobalData each time they are asked for.
 */
package com.fenvilin.player.strongclasslib.note;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.request.BaseRequest;

public class NoteRequest extends BaseRequest {

    @Override
    protected String getDevice() {
        return "android";
    }

    @Override
    protected String getService() {
        return "note";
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
