/*
 * Holds a notice message's title and content, filled by Gson from the JSON keys title and content
 * and exposed read-only through getters.
 */
package com.fenvilin.letalk.http.entity.affiche;

import com.google.gson.annotations.SerializedName;

/**
 * 消息体
 */
public class AfficheBody {

    /**
     * 消息标题
     */
    @SerializedName(value = "title")
    private String title;

    /**
     * 消息内容
     */
    @SerializedName(value = "content")
    private String content;

    public String getTitle(){
        return title;
    }

    public String getContent(){
        return content;
    }


}
