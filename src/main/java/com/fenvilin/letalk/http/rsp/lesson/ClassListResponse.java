package com.fenvilin.letalk.http.rsp.lesson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.ClassInfo;
import com.fenvilin.letalk.http.response.BaseResponse;

import java.util.List;

/**
 * @Description: 班级的信息
 */
public class ClassListResponse extends BaseResponse {

   /**
    * Has no default value. It stays null when the root lacks "classSet" or that entry fails isJsonArray(),
    * and nothing is logged in that case.
    */
   public List<ClassInfo>  classes;


    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null){
                if (jsonObject.has("classSet")){
                    if (jsonObject.get("classSet").isJsonArray()){
                        classes = JsonParser.parseList(jsonObject.get("classSet"),ClassInfo.class);

                    }
                }
            }
        }
    }
}
