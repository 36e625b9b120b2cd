/*
 * Turns a JSON reply into related-child entities. An array fills the children list with one entity
 * per element, and a single object fills child. A null reply is only logged and leaves both as
 * they were.
 */
package com.fenvilin.letalk.http.rsp.related;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RelatedChildResponse extends BaseResponse {

    /**
     * Created empty and never reassigned, so getChildren never returns null, even after a null or
     * single-object reply.
     */
    private List<RelatedChild> children = new ArrayList<>();
    private RelatedChild child;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            Debugger.w("RelatedChildResponse", "parseJson, jsonElement is illegal!");
            return;
        }
        if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            int count = jsonArray.size();
            for (int i = 0; i < count; i++) {
                JsonElement childEle = jsonArray.get(i);
                // Every array element must be a JSON object, because Gson's getAsJsonObject throws
                // IllegalStateException for anything else and that ends the loop partway.
                RelatedChild child = JsonParser.fromJsonElement(childEle.getAsJsonObject(), RelatedChild.class);
                children.add(child);
            }
        }

        if (jsonElement.isJsonObject()) {
            // child stays null unless isJsonObject() holds.
            child = JsonParser.fromJsonElement(jsonElement.getAsJsonObject(), RelatedChild.class);
        }
    }

    public List<RelatedChild> getChildren() {
        return children;
    }

    public RelatedChild getChild() {
        return child;
    }
}
