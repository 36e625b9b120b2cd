package com.meltavel.base.http;

/**
 * The envelope of the API's answers, {"success":..,"message":..,"datas":{..}}. An answer may carry
 * the envelope once more under "p"; then that one counts.
 */
public class HttpBaseResponse<T> {

    private boolean success;
    private String message;
    private T datas;
    private HttpBaseResponse<T> p;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getDatas() {
        return datas;
    }

    public HttpBaseResponse<T> getP() {
        return p;
    }
}
