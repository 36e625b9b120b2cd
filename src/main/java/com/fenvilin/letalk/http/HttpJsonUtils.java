package com.fenvilin.letalk.http;

import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * The JSON helpers under another older name: JsonParser's members, with parseResponse taking the
 * response class as parseResult does.
 */
public abstract class HttpJsonUtils extends JsonParser {

    public static <T extends BaseResponse> T parseResponse(String json, Class<T> clazz) {
        return parseResult(json, clazz);
    }
}
