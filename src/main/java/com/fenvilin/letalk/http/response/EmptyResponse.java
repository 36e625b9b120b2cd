/*
 * Response for calls whose body is not needed; parsing reads nothing from it.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;

/**
 * Describe : 空响应
 */

public class EmptyResponse extends BaseResponse {
    @Override
    public void parseJson(JsonElement jsonElement) {
        //no op
    }
}
