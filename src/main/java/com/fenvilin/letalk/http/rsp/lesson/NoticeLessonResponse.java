/*
 * Reads one NoticeLesson from the "list" entry of a JSON object response.
 */
package com.fenvilin.letalk.http.rsp.lesson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.NoticeLesson;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * @Description: 班级公告详情
 */
public class NoticeLessonResponse extends BaseResponse {

    /**
     * Stays null when the root is not an object or has no "list" key, and nothing is logged in
     * either case.
     */
    public NoticeLesson lesson;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null){
                if (jsonObject.has("list")){
                    // The "list" value is not checked with isJsonArray here and is parsed as a
                    // single object.
                    lesson = JsonParser.parseObject(jsonObject.get("list"),NoticeLesson.class);
                }
            }
        }
    }
}
