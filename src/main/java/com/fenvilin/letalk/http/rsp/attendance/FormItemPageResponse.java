/*
 * Reads one page of WorkflowItem entries from the dataList key together with the current page
 * number.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.WorkflowItem;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

public class FormItemPageResponse extends BaseResponse {
    private int curPage;

    public List<WorkflowItem> getItems() {
        return items;
    }

    private List<WorkflowItem> items;


    @Override
    public void parseJson(JsonElement jsonElement) {
        // A missing or JSON null body leaves items null and curPage 0.
        if (jsonElement == null||jsonElement.isJsonNull()) return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null)return;
        // No isJsonArray check here, so whatever value dataList holds goes straight to parseList.
        if(jsonObject.has("dataList")){
            items = JsonParser.parseList(jsonObject.get("dataList"), WorkflowItem.class);
        }
        if(jsonObject.has("curPage")){
            curPage = jsonObject.get("curPage").getAsInt();
        }

    }

    public int getCurPage() {
        return curPage;
    }
}
