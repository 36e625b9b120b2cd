package com.fenvilin.letalk.http.rsp.affiche;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 公告详情
 *
 */

public class LastAfficheSummaryResponse extends BaseResponse {

    /**
     * Stays null when parseJson gets null or an element failing isJsonObject(). Otherwise the whole element
     * maps onto one AfficheSummary.
     */
    private AfficheSummary summary;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            summary = JsonParser.fromJsonElement(jsonElement, AfficheSummary.class);
        } else {
            Debugger.w("LastAfficheSummaryResponse", "parseJson, jsonElement is illegal!");
        }
    }

    public AfficheSummary getSummary() {
        return summary;
    }
}
