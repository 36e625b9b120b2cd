/*
 * Turns the "classList" array of a response body into ParentStudentChatLimitClass objects. Each
 * one gets the status, classId and className of its element. parseJson fills the classes list, and
 * getClasses returns it. The list stays null if the body is not an object, if "classList" is
 * missing or not an array, or if the array is empty.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.entity.lesson.ParentStudentChatLimitClass;

import java.util.ArrayList;
import java.util.List;

public class ChatLimitClassResponse extends BaseResponse{

    private List<ParentStudentChatLimitClass> classes;
    /**
     * classList: [{
     "status": 0,
     "classId": 0,
     "className": "string"
     }]
     */
    @Override
    public void parseJson(JsonElement jsonElement) {
        if(jsonElement == null || !jsonElement.isJsonObject()){
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null || !jsonObject.has("classList") || !jsonObject.get("classList").isJsonArray()){
            return;
        }

        JsonArray classArray = jsonObject.getAsJsonArray("classList");
        int len = classArray.size();
        for(int i = 0; i < len; i ++){
            ParentStudentChatLimitClass clazz = new ParentStudentChatLimitClass();
            // Each element must be an object with all three keys. A missing key makes get return
            // null, so the getAs call fails and ends the loop. Entries added before that point
            // stay in the list.
            JsonObject clazzObj = classArray.get(i).getAsJsonObject();
            clazz.setStatus(clazzObj.get("status").getAsInt());
            clazz.setClassId(clazzObj.get("classId").getAsLong());
            clazz.setClassName(clazzObj.get("className").getAsString());
            // The list is created on the first element and never reset, so a second parseJson call
            // appends to the earlier entries.
            if(classes == null){
                classes = new ArrayList<>();
                classes.add(clazz);
            }else{
                classes.add(clazz);
            }
        }
    }

    public List<ParentStudentChatLimitClass> getClasses() {
        return classes;
    }
}
