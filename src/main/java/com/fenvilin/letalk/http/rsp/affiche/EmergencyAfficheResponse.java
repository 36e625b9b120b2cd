/*
 * Reads the "afficheList" array from a JSON object and builds one EmergencyAffiche per entry,
 * copying its id and start values by hand instead of going through JsonParser.
 */
package com.fenvilin.letalk.http.rsp.affiche;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.entity.affiche.EmergencyAffiche;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class EmergencyAfficheResponse extends BaseResponse {
    /**
     * Null until the first entry is parsed, so a missing key, a non-array value or an empty array
     * all leave it null, and callers must check before iterating.
     */
    public List<EmergencyAffiche> emergencyAffiches;


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject rootObject = jsonElement.getAsJsonObject();
            if (rootObject != null) {
                // Each of these guards skips parsing without logging anything when afficheList is
                // missing or fails isJsonArray().
                if (rootObject.has("afficheList")) {
                    if (rootObject.get("afficheList").isJsonArray()) {
                        JsonArray afficheArray = rootObject.getAsJsonArray("afficheList");
                        int length = afficheArray.size();
                        for (int i = 0; i < length; i++) {
                            JsonObject afficheObj = afficheArray.get(i).getAsJsonObject();
                            EmergencyAffiche afficheNotice = new EmergencyAffiche();
                            // Each entry needs both "id" and "start", because a missing key makes
                            // get return null and the chained getAsString or getAsLong call then
                            // throws.
                            afficheNotice.id = afficheObj.get("id").getAsString();
                            afficheNotice.start = afficheObj.get("start").getAsLong();
                            // The list is created on the first entry and both branches add to it,
                            // so an array of two entries gives a list of size two, and a second
                            // parseJson call appends to that list.
                            if (emergencyAffiches == null) {
                                emergencyAffiches = new ArrayList<>();
                                emergencyAffiches.add(afficheNotice);
                            } else {
                                emergencyAffiches.add(afficheNotice);
                            }
                        }
                    }
                }
            }
        }
    }
}
