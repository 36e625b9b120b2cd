/*
 * Posts a course comment with method addComment using CourseRequest's endpoint settings. It then
 * reads the server's own flag and message out of the returned datas.
 */
package com.fenvilin.player.strongclasslib.request.comment;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.course.CourseRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class AddCommentRequest extends CourseRequest {
    private long courseId;
    private long userId;
    private String userName;
    private String content;
    private int star;
    private long schoolId;
    private boolean anonymous;
    private String message;
    private boolean success;


    @Override
    protected String getMethod() {
        return "addComment";
    }

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("courseId",courseId);
        params.put("userId",userId);
        params.put("userName",userName);
        params.put("star",star);
        params.put("content",content);
        params.put("schoolId",schoolId);
        // The anonymous flag is sent under the key isAnonym.
        params.put("isAnonym", anonymous);
        return params;
    }

    @Override
    protected void parseData(String datas) {
        super.parseData(datas);

        JsonObject jsonObject = JsonUtils.parseJsonObject(datas);

        // The listener's true only means the outer response succeeded; the flag inside datas is
        // stored separately and read through isSuccess. A missing flag leaves success and message
        // as they were, which is false and null on a new request.
        if(jsonObject.has("flag")){
            try{
                success = jsonObject.get("flag").getAsBoolean();
                if(!success){
                    if(jsonObject.has("message")){
                        message = jsonObject.get("message").getAsString();
                    }
                }
            }
            catch (Exception e){
                // A flag or message that cannot be read as the expected type leaves message as an
                // empty string.
                message = "";
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns BaseRequest, so calls chained after it see only BaseRequest methods.
     */
    public BaseRequest setFields(long courseId,long userId,String userName,String content,int star,long schoolId, boolean anonymous){
        this.courseId = courseId;
        this.userId = userId;
        this.userName = userName;
        this.content = content;
        this.star = star;
        this.schoolId = schoolId;
        this.anonymous = anonymous;
        return this;
    }
}
