/*
 * Reads the body as a JSON array of FormGroup items; items stays null when the element is null.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.FormGroup;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

public class FormValueListResponse extends BaseResponse{
    private List<FormGroup> items;


    @Override
    public void parseJson(JsonElement jsonElement) {
        if(null != jsonElement){
            // The whole element goes to parseList, so the body must be the array itself.
            items = JsonParser.parseList(jsonElement, FormGroup.class);
        }
    }

    public List<FormGroup> getItems() {
        return items;
    }
}
