/*
 * Parses the wrong-item list reply. Each element of the top-level "data" array carries a "wrong"
 * object and a "wrongResVo" object, which are mapped to WrongInfo and WrongResVoInfo and paired
 * into one WrongListInfo. Three string fields of the WrongResVoInfo hold JSON arrays written as
 * text, and they are decoded into string lists before the pair is stored.
 */
package com.fenvilin.letalk.http.rsp.wrongtopic;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongResVoInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class WrongListResponse extends BaseResponse {

    /**
     * Created empty; parseJson appends to it, one entry per element of the data array.
     */
    private List<WrongListInfo> wrongList = new ArrayList();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            Debugger.w("WrongChooseAllResponse", "parseJson, jsonElement is illegal!");
        } else {
            JsonObject jsonObj = jsonElement.getAsJsonObject();
            // getAsJsonArray returns null when the "data" key is absent, and the check below then
            // leaves wrongList empty.
            JsonArray dataJo = jsonObj.getAsJsonArray("data");

            if (dataJo != null && dataJo.size() > 0) {
                for (int i = 0; i < dataJo.size(); i++) {
                    JsonElement itemEl = dataJo.get(i);
                    WrongInfo info = null;
                    WrongResVoInfo wrongResVoInfo = null;
                    JsonObject item = itemEl.getAsJsonObject();
                    JsonObject wrongEl = item.getAsJsonObject("wrong");
                    JsonObject wrongResEl = item.getAsJsonObject("wrongResVo");

                    info = JsonParser.fromJsonElement(wrongEl, WrongInfo.class);
                    wrongResVoInfo = JsonParser.fromJsonElement(wrongResEl, WrongResVoInfo.class);
                    // The nested decoding runs only when the WrongResVoInfo parse produced an
                    // object; the WrongListInfo is added either way.
                    if (wrongResVoInfo != null) {
                        String keyStr = wrongResVoInfo.keyPoint;
                        String solStr = wrongResVoInfo.solution;
                        String contentStr = wrongResVoInfo.stemContent;

                        // Each field is a string whose content is itself a JSON array, so the text
                        // ["a","b"] becomes a two-element list; Gson returns null for a null
                        // string, so a null field gives a null list.
                        List<String> keyPointisStr = new Gson().fromJson(keyStr, new TypeToken<List<String>>() {
                        }.getType());
                        List<String> solutionStr = new Gson().fromJson(solStr, new TypeToken<List<String>>() {
                        }.getType());
                        List<String> contentUrl = new Gson().fromJson(contentStr, new TypeToken<List<String>>() {
                        }.getType());

                        wrongResVoInfo.setOptions(keyPointisStr);
                        wrongResVoInfo.setVideoUrls(solutionStr);
                        wrongResVoInfo.setImageUrls(contentUrl);
                    }

                    wrongList.add(new WrongListInfo(info, wrongResVoInfo));
                }
            }
        }
    }

    public List<WrongListInfo> getWrongList() {
        return wrongList;
    }
}
