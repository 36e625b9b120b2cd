package com.fenvilin.letalk.http.rsp.find;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.find.FindRoleSchoolList;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * @Description: 查找角色学校接口的响应
 */

public class FindRoleSchoolResponse extends BaseResponse {

    /**
     * Maps the whole root element onto one FindRoleSchoolList. It stays null, with a warning
     * logged, when the element is null or fails isJsonObject().
     */
    private FindRoleSchoolList roleSchoolList;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            roleSchoolList = JsonParser.fromJsonElement(jsonElement, FindRoleSchoolList.class);
        } else {
            Debugger.w("FindRoleSchoolResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public FindRoleSchoolList getRoleSchoolList() {
        return roleSchoolList;
    }
}
