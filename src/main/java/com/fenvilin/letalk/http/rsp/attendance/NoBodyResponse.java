/*
 * parseJson has an empty body, so whatever the reply holds is not read.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.response.BaseResponse;

public class NoBodyResponse extends BaseResponse {
    @Override
    public void parseJson(JsonElement jsonElement) {

    }
}
