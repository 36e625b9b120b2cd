/*
 * Sends a reply with method reply and inherits its other request settings from ResourceRequest.
 * The caller supplies the question id and, optionally, an id to reply to. After onResult(true),
 * the caller reads the returned reply id, score and experience.
 */
package com.fenvilin.player.strongclasslib.request.question;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.resource.ResourceRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class ReplyRequest extends ResourceRequest {
    private String content;
    private long courseId = 0;
    private long nodeId = 0;
    private long userId = 0;
    private long roleId = 0;
    private String userName = "";
    private long replyId = 0;
    private long queId  = 0;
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
        params.put("queId",queId);
        params.put("userName",userName);
        // A replyId of 0 leaves the key out. For example, replyId 42 adds "replyId":42 to the
        // JSON, while 0 sends only the seven other keys.
        if(replyId!=0){
            params.put("replyId",replyId);
        }
        return params;
    }

    @Override
    protected String getMethod() {
        return "reply";
    }

    public long getReplyId() {
        return replyId;
    }

    public int getScore() {
        return score;
    }

    public int getExperience() {
        return experience;
    }

    @Override
    protected void parseData(String datas) {
        // As in AddQuestionRequest, each key is handled on its own: a missing key keeps the value,
        // and an unreadable one resets it to 0. Both queId and replyId are overwritten with server
        // values, which changes what getParams sends if the instance is reused.
        JsonObject jsonObject = JsonUtils.parseJsonObject(datas);

        if(jsonObject.has("queId")){
            try
            {
                queId = jsonObject.get("queId").getAsLong();
            }
            catch (Exception e)
            {
                queId = 0;
            }
        }

        if(jsonObject.has("replyId")){
            try{
                replyId = jsonObject.get("replyId").getAsLong();
            }
            catch (Exception e){
                replyId = 0;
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
     * Every call sets replyId and queId explicitly, so passing 0 for replyId clears a value left
     * by parseData.
     */
    public ReplyRequest setFields(String content,long courseId,long nodeId,long userId,long roleId,String userName,long replyId,long queId){
        this.content = content;
        this.courseId = courseId;
        this.nodeId = nodeId;
        this.userId = userId;
        this.roleId = roleId;
        this.userName = userName;
        this.replyId = replyId;
        this.queId = queId;
        return this;
    }
}
