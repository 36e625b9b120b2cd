/*
 * Asks the "incentive" service's queryIncentiveResult method for a score result and parses the
 * reply into ScoreResponse. It inherits the url, ticket and "android" device from ResourceRequest
 * but replaces its service name. The five strings from setIncentiveInfo are sent with the current
 * user id, which is read from CmakeGlobalData each time getParams runs. getResponse is null until
 * parseData has run.
 */
package com.fenvilin.player.strongclasslib.incentive;

import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.resource.ResourceRequest;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class IncentiveResultRequest extends ResourceRequest {

    private String roleId, code, subCode, time, detail;
    private ScoreResponse response;

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        // Any of the five fields left unset by setIncentiveInfo goes into the body as null.
        body.put("code", code);
        body.put("detail", detail);
        body.put("roleId", roleId);
        body.put("subCode", subCode);
        body.put("time", time);
        body.put("userId", CmakeGlobalData.getUserId());
        return body;
    }

    @Override
    protected String getMethod() {
        return "queryIncentiveResult";
    }

    @Override
    protected String getService() {
        return "incentive";
    }

    public IncentiveResultRequest setIncentiveInfo(String roleId, String code,
                                                   String subCode, String time,
                                                   String detail) {
        this.roleId = roleId;
        this.code = code;
        this.subCode = subCode;
        this.time = time;
        this.detail = detail;

        return this;

    }

    @Override
    protected void parseData(String result) {
        super.parseData(result);

        response = JsonUtils.fromJson(result, ScoreResponse.class);
    }

    public ScoreResponse getResponse() {
        return this.response;
    }
}
