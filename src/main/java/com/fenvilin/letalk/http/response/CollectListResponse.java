/*
 * Reads a paged collect list. JsonParser.parseList maps the array at page.dataList to
 * CollectEntity objects. Then each entity with non-empty content gets its collect field from
 * BaseCollect.create, built from that content and the entity's type. collectEntities starts as an
 * empty list and stays that way when the body, "page" or "dataList" is absent or of the wrong
 * kind.
 */
package com.fenvilin.letalk.http.response;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectListResponse extends BaseResponse {
    public List<CollectEntity> collectEntities = new ArrayList<>();


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        if (jsonObject != null && jsonObject.has("page")
                && jsonObject.get("page").isJsonObject()) {

            JsonObject page = jsonObject.get("page").getAsJsonObject();

            if (page != null && page.has("dataList")
                    && page.get("dataList").isJsonArray()) {

                // The whole list is replaced here, and the result is checked for null before the
                // loop uses it.
                collectEntities = JsonParser.parseList(page.get("dataList").getAsJsonArray(), CollectEntity.class);

                if (collectEntities != null && !collectEntities.isEmpty()) {

                    for (CollectEntity entity : collectEntities) {

                        // Entities with null or empty content keep collect unset.
                        if (!TextUtils.isEmpty(entity.content)) {
                            entity.collect = BaseCollect.create(entity.content, entity.type);
                        }

                    }
                }
            }
        }
    }
}
