/*
 * Receives true or false plus the finished request, so the caller can read its parsed fields.
 */
package com.fenvilin.player.strongclasslib.request;

public interface RequestListener {
    void onResult(boolean result, BaseRequest request);
}
