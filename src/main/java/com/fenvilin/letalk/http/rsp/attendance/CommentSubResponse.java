/*
 * Reads the reply body as a single integer count, which getSubCount returns.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 评论个数
 */
public class CommentSubResponse extends BaseResponse {
    private int subCount;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }

        // A body that is not a number makes getAsInt throw; the error is logged and subCount stays
        // at 0.
        try {
            subCount = jsonElement.getAsInt();
        } catch (Exception e) {
            Debugger.d("CommentSubResponse", "CommentSubResponse e:" + e.getMessage());
        }

    }

    public int getSubCount() {
        return subCount;
    }
}
