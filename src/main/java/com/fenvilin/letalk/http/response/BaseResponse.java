package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;

public abstract class BaseResponse {
    public boolean isSuccess;
    /**
     * The same flag as isSuccess, under the name most callers read; JsonParser.parseResult sets
     * both.
     */
    public boolean success;

    public String data;
    public String code;
    public String message;

    /**
     * Fills the subclass fields from the body. A shape that doesn't match leaves the defaults.
     */
    public abstract void parseJson(JsonElement jsonElement);
}
