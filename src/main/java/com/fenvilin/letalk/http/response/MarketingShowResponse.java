/*
 * Maps a body that is a JSON array to MarketingShow objects, one per element, in order. The
 * instance initializer creates marketingShows empty and nothing sets it to null, so
 * getMarketingShows never returns null. A non-array body is logged as a warning and leaves the
 * list unchanged.
 */
package com.fenvilin.letalk.http.response;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.MarketingShow;

import java.util.ArrayList;
import java.util.List;

public class MarketingShowResponse extends BaseResponse{

    private List<MarketingShow> marketingShows;

    {
        marketingShows = new ArrayList<>();
    }

    @Override
    public void parseJson(JsonElement jsonElement) {
        if(jsonElement == null || !jsonElement.isJsonArray()){
            Debugger.w("MarketingShowResponse", "parseJson, jsonElement is illegal!");
            return;
        }

        JsonArray jsonArray = jsonElement.getAsJsonArray();
        int len = jsonArray.size();
        for (int i = 0; i < len; i ++){
            JsonElement element = jsonArray.get(i);
            // Each element must be an object. Any other kind makes getAsJsonObject throw partway
            // through, and the items already added stay. Calling parseJson again appends.
            MarketingShow marketingShow = JsonParser.fromJsonElement(element.getAsJsonObject(), MarketingShow.class);
            marketingShows.add(marketingShow);
        }
    }

    public List<MarketingShow> getMarketingShows() {
        return marketingShows;
    }
}
