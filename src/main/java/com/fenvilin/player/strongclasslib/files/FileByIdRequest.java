/*
 * Builds a getFiles call to the "fs" service for a single file id and turns the reply into a
 * CoursewareFiles object. A caller sets the id with buildBody. The base request then reads the
 * url, ticket, service, method and params through these overrides, and the reply text arrives in
 * parseData. getResponse stays null until parseData has run.
 */
package com.fenvilin.player.strongclasslib.files;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileByIdRequest extends BaseRequest {

    private String fileId;
    private CoursewareFiles response;

    @Override
    protected String getUrl() {
        return CmakeGlobalData.apiUrl;
    }

    @Override
    protected String getTicket() {
        return CmakeGlobalData.getTicket();
    }

    @Override
    protected String getService() {
        return "fs";
    }

    @Override
    protected String getMethod() {
        return "getFiles";
    }

    /**
     * Only stores the id and returns this for chaining; the id is read later, when getParams
     * builds the body.
     */
    public BaseRequest buildBody(String fileId) {
        this.fileId = fileId;
        return this;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        List<String> ids = new ArrayList<>();
        // The single id is wrapped in a one-element list so the "ids" entry has the same list
        // shape that FileListRequest sends; a null id gives a list holding null.
        ids.add(fileId);
        body.put("ids", ids);
        return body;
    }

    @Override
    protected void parseData(String result) {
        super.parseData(result);

        response = JsonUtils.fromJson(result, CoursewareFiles.class);
    }

    public CoursewareFiles getResponse() {
        return this.response;
    }
}
