/*
 * Reads one page of FormListItem entries from dataList along with totalPage and curPage; each key
 * is optional and leaves its field at null or 0 when absent.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.form.FormListItem;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

public class FormPagedListResponse extends BaseResponse{
    private int totalPage;
    private int curPage;
    private List<FormListItem> items;


    @Override
    public void parseJson(JsonElement jsonElement) {
        // Returns early for a missing element or a JSON null; a body that is an array or a
        // primitive makes getAsJsonObject throw instead.
        if(jsonElement == null || jsonElement.isJsonNull())return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null)return;
        if(jsonObject.has("totalPage")){
            totalPage = jsonObject.get("totalPage").getAsInt();
        }
        if(jsonObject.has("curPage")){
            curPage = jsonObject.get("curPage").getAsInt();
        }
        // dataList goes to parseList without an isJsonArray check.
        if(jsonObject.has("dataList")){
            items = JsonParser.parseList(jsonObject.get("dataList"), FormListItem.class);

        }
    }


    public List<FormListItem> getItems() {
        return items;
    }

    public int getCurPage() {
        return curPage;
    }

}
