/*
 * Maps the whole response body object, not a member of it, to a RestrictInfo through
 * JsonParser.fromJsonElement. A null or non-object body is logged as an error and leaves
 * permissionWhiteList null, which getPermissionWhiteList then returns.
 */
package com.fenvilin.letalk.http.response;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.RestrictInfo;

public class PermissionWhiteListResponse extends BaseResponse{

    private RestrictInfo permissionWhiteList;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if(jsonElement == null || !jsonElement.isJsonObject()){
            Debugger.e("PermissionWhiteListResponse", "parseJson, jsonElement is null Or not JsonPrimitive");
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null){
            Debugger.e("PermissionWhiteListResponse", "parseJson, jsonObject is null");
            return;
        }
        permissionWhiteList = JsonParser.fromJsonElement(jsonObject, RestrictInfo.class);
    }

    public RestrictInfo getPermissionWhiteList() {
        return permissionWhiteList;
    }
}
