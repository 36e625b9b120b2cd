/*
 * Reads three sign-in counts from a JSON object: signed, not signed and pending approval. Each
 * count is optional and stays 0 when its key is missing.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 签到统计
 */
public class SignCountResponse extends BaseResponse {

    /**
     * 已签到
     */
    private int signCount;

    /**
     * 未签到
     */
    private int unSignCount;

    /**
     * 待审批
     */
    private int pendingApprovalCount;


    @Override
    public void parseJson(JsonElement jsonElement) {
        // Only a Java null is caught here; a JSON null body reaches getAsJsonObject, which throws.
        if (jsonElement == null) {
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        // The body key is signNum while the field is signCount; likewise unSignNum feeds
        // unSignCount.
        if (jsonObject.has("signNum")) {
            signCount = jsonObject.get("signNum").getAsInt();
        }
        if (jsonObject.has("unSignNum")) {
            unSignCount = jsonObject.get("unSignNum").getAsInt();
        }
        if (jsonObject.has("pendingApprovalCount")) {
            pendingApprovalCount = jsonObject.get("pendingApprovalCount").getAsInt();
        }

    }

    public int getSignCount() {
        return signCount;
    }

    public int getUnSignCount() {
        return unSignCount;
    }


    public int getPendingApprovalCount() {
        return pendingApprovalCount;
    }
}
