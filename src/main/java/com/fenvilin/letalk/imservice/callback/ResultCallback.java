/*
 * Reports a request result with its ids and a GuideCommentInfo in one call.
 */
package com.fenvilin.letalk.imservice.callback;

import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;

public interface ResultCallback {
    void onResult(int method, int status, int serviceId, long fromId, long toId, GuideCommentInfo info);
}
