/*
 * Maps the whole response element onto one OrgUserInfo, which getUserInfo returns.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * Function: oa 考勤用户信息基本信息
 */

public class OAUserInfoResponse extends BaseResponse {

    //考勤Oa用户信息
    private OrgUserInfo userInfo;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // A Java null is logged and leaves userInfo as it was; any other element, JSON null
        // included, goes to the parser.
        if (jsonElement == null) {
            Debugger.e("OAUserInfoResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        userInfo = JsonParser.parseObject(jsonElement, OrgUserInfo.class);
    }

    public OrgUserInfo getUserInfo() {
        return userInfo;
    }
}
