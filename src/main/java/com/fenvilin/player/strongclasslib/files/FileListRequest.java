/*
 * Sends the same getFiles call to the "fs" service as FileByIdRequest, but with a caller-supplied
 * list of ids, and parses the reply into CoursewareFiles. setFileIds must come before the body is
 * built, because getParams reads the field at that point. getResponse returns null until parseData
 * has run.
 */
package com.fenvilin.player.strongclasslib.files;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

public class FileListRequest extends BaseRequest {

    private List<String> fileIds;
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

    public BaseRequest setFileIds(List<String> ids) {
        fileIds = ids;
        return this;
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        // The list is put in as given, so changes made to it before getParams runs show up in the
        // body; a null list puts null under "ids".
        body.put("ids", fileIds);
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
