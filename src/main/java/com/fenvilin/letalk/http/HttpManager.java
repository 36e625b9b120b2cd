package com.fenvilin.letalk.http;

/**
 * The HTTP facade under its older name; the instance is HttpManager2's.
 */
public class HttpManager {

    public static HttpManager2 getInstance() {
        return HttpManager2.getInstance();
    }
}
