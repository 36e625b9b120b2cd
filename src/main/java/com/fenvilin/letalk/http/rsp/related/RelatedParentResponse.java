package com.fenvilin.letalk.http.rsp.related;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.i_2;
import com.google.gson.l;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedParent;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parents parsed from one response; the list is never null.
 */
public class RelatedParentResponse extends BaseResponse {

    private List<RelatedParent> parents = new ArrayList<>();

    @Override
    public void parseJson(l jsonElement) {
        if (jsonElement == null) {
            Debugger.w("RelatedParentResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        // If i() does not hold, nothing is parsed and parents stays empty.
        if (jsonElement.i()) {
            i_2 jsonArray = jsonElement.n();
            int parentCount = jsonArray.a();
            for (int i = 0; i < parentCount; i++) {
                l el = jsonArray.a(i);
                RelatedParent parent = JsonParser.fromJsonElement(el.m(), RelatedParent.class);
                // Entries are appended, so parsing twice keeps the earlier ones.
                parents.add(parent);
            }
        }
    }

    public List<RelatedParent> getParents() {
        return parents;
    }
}
