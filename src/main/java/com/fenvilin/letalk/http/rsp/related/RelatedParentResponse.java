/*
 * Parses a JSON array reply into related-parent entities, one per element in array order, for
 * getParents to return; a null reply is only logged.
 */
package com.fenvilin.letalk.http.rsp.related;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedParent;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RelatedParentResponse extends BaseResponse {

    /**
     * Created empty so getParents never returns null, and repeated parseJson calls append to it
     * rather than replace it.
     */
    private List<RelatedParent> parents = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            Debugger.w("RelatedParentResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        // If isJsonArray() does not hold, nothing is parsed and parents stays empty.
        if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int parentCount = jsonArray.size();
            for (int i = 0; i < parentCount; i++) {
                JsonElement el = jsonArray.get(i);
                // A non-object element makes getAsJsonObject throw IllegalStateException, which
                // stops the parse with only the earlier parents added.
                RelatedParent parent = JsonParser.fromJsonElement(el.getAsJsonObject(), RelatedParent.class);
                parents.add(parent);
            }
        }
    }

    public List<RelatedParent> getParents() {
        return parents;
    }
}
