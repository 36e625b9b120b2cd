/*
 * Sends a question with method addQuestion and inherits its other request settings from
 * ResourceRequest. It keeps the returned question id, score and experience for the caller to read
 * after onResult(true).
 */
package com.fenvilin.player.strongclasslib.request.question;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.resource.ResourceRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class AddQuestionRequest extends ResourceRequest {
    private String content;
    private long courseId = 0;
    private long nodeId = 0;
    private long userId = 0;
    private long roleId = 0;
    private String userName = "";

    /**
     * queId, score and experience start at 0 and are filled only by parseData.
     */
    private long queId = 0;
    private int score = 0;
    private int experience = 0;

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("content",content);
        params.put("courseId",courseId);
        params.put("userId",userId);
        params.put("roleId",roleId);
        params.put("nodeId",nodeId);
        // queId is sent too. On a new request it is 0, but after a successful send it holds the
        // server's id, so reusing the instance sends that id.
        params.put("queId",queId);
        params.put("userName",userName);
        return params;
    }

    @Override
    protected String getMethod() {
        return "addQuestion";
    }

    public long getQueId() {
        return queId;
    }

    public int getScore() {
        return score;
    }

    public int getExperience() {
        return experience;
    }

    @Override
    protected void parseData(String datas) {
        // Each key is read on its own: a missing key keeps the current value, and a value that
        // cannot be read as a number resets it to 0. lekeVal lands in score and expVal in
        // experience.
        JsonObject jsonObject = JsonUtils.parseJsonObject(datas);

        if(jsonObject.has("queId")){
            try{
                queId = jsonObject.get("queId").getAsLong();
            }
            catch (Exception e){
                queId = 0;
            }
        }

        if(jsonObject.has("lekeVal")){
            try{
                score = jsonObject.get("lekeVal").getAsInt();
            }
            catch (Exception e){
                score = 0;
            }
        }

        if(jsonObject.has("expVal")){
            try{
                experience = jsonObject.get("expVal").getAsInt();
            }
            catch (Exception e){
                experience = 0;
            }
        }
    }

    /**
     * Does not reset queId, score or experience left by an earlier send.
     */
    public AddQuestionRequest setFields(String content,long courseId,long nodeId,long userId,long roleId,String userName){
        this.content = content;
        this.courseId = courseId;
        this.nodeId = nodeId;
        this.userId = userId;
        this.roleId = roleId;
        this.userName = userName;
        return this;
    }
}
