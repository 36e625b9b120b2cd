/*
 * Turns a JSON array of announcement summaries into AfficheSummary objects, which callers read
 * back through getAfficheSummaries once parseJson has run.
 */
package com.fenvilin.letalk.http.rsp.affiche;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表
 *
 */

public class AfficheListResponse extends BaseResponse {

    /**
     * Starts empty and is only ever appended to, so calling parseJson twice on one instance keeps
     * the entries from both calls.
     */
    private List<AfficheSummary> afficheSummaries = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Null, or an element failing isJsonArray(), leaves the list unchanged and only logs a warning.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                // Every array element must be a JSON object, because Gson's getAsJsonObject throws
                // on any other element and ends the loop partway.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                AfficheSummary summary = JsonParser.fromJsonElement(jsonObject, AfficheSummary.class);
                afficheSummaries.add(summary);
            }
        } else {
            Debugger.w("AfficheListResponse", "parseJson, jsonElement is illegal!");
        }
    }

    /**
     * Returns the field itself rather than a copy, so callers share this list with the response.
     */
    public List<AfficheSummary> getAfficheSummaries() {
        return afficheSummaries;
    }

}
