/*
 * Builds the two filter lists, years and subjects, from a JSON object reply that holds arrays
 * under those keys. Each list first receives one entry built from -1 values and an empty string,
 * then the server entries in order, so the server's first item sits at index 1. A null reply is
 * only logged and leaves both lists empty.
 */
package com.fenvilin.letalk.http.rsp.wrongtopic;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongSubjectInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongTimeInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class WrongFilterResponse extends BaseResponse {

    private List<WrongSubjectInfo> subjects = new ArrayList();
    private List<WrongTimeInfo> years = new ArrayList();


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            Debugger.w("WrongChooseAllResponse", "parseJson, jsonElement is illegal!");
        } else {
            JsonObject jsonObj = jsonElement.getAsJsonObject();
            JsonArray yearsEl = jsonObj.getAsJsonArray("years");
            JsonArray subjectsEl = jsonObj.getAsJsonArray("subjects");

            // Example: a reply with 3 years and 2 subjects yields a years list of size 4 and a
            // subjects list of size 3, with the -1 entries at index 0.
            years.add(new WrongTimeInfo(-1L, -1L, ""));
            subjects.add(new WrongSubjectInfo(-1, ""));
            int yearListCount = yearsEl.size();
            for (int i = 0; i < yearListCount; i++) {
                JsonElement itemEl2 = yearsEl.get(i);
                WrongTimeInfo info = JsonParser.fromJsonElement(itemEl2.getAsJsonObject(), WrongTimeInfo.class);
                years.add(info);
            }
            int subjectListCount = subjectsEl.size();
            for (int i = 0; i < subjectListCount; i++) {
                JsonElement itemEl2 = subjectsEl.get(i);
                WrongSubjectInfo info = JsonParser.fromJsonElement(itemEl2.getAsJsonObject(), WrongSubjectInfo.class);
                subjects.add(info);
            }

        }
    }


    public List<WrongSubjectInfo> getSubjects() {
        return subjects;
    }

    public List<WrongTimeInfo> getYears() {
        return years;
    }

    public void setSubjects(List<WrongSubjectInfo> subjects) {
        // A null or empty argument is ignored and the current list is kept; otherwise the given
        // list object itself becomes the field.
        if (subjects != null && subjects.size() != 0) {
            this.subjects = subjects;
        }
    }
}
