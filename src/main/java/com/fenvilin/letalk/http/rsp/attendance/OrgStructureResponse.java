package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 个人考勤信息
 */
public class OrgStructureResponse extends BaseResponse {

    private OrgInfo userInfo;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Only a Java null body is logged and skipped, leaving userInfo null; any other body goes
        // whole to JsonParser.
        if (jsonElement == null) {
            Debugger.e("OAUserInfoResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        userInfo = JsonParser.parseObject(jsonElement, OrgInfo.class);
    }

    public OrgInfo getUserInfo() {
        return userInfo;
    }
}
