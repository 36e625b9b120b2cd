/*
 * Holds a button name and a contextHtml string. getMessageUnitInfoList turns that string into a
 * list of MessageUnitInfo through JsonParser on each call, and both strings pass between
 * components through a Parcel.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.JsonParser;

import java.util.List;

/**
 * 消息内容Html解析类
 */

public class MessageContentHtmlInfo implements Parcelable {

    /**
     * 按钮名称
     */
    @SerializedName("buttonName")
    private String buttonName;

    /**
     * 内容
     */
    @SerializedName("contextHtml")
    private String contextHtml;

    public MessageContentHtmlInfo() {

    }

    public void setContextHtml(String contextHtml) {
        this.contextHtml = contextHtml;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }


    /**
     * Returns null, not an empty list, when contextHtml is null or empty or when parsing throws; a
     * failure is only logged with the raw text, so callers must check for null. Nothing is cached,
     * so each call parses the string again.
     */
    public List<MessageUnitInfo> getMessageUnitInfoList() {
        List<MessageUnitInfo> messageUnitInfoList = null;
        if (!TextUtils.isEmpty(contextHtml)) {
            try {
                messageUnitInfoList = JsonParser.parseList(contextHtml, MessageUnitInfo.class);
            } catch (Exception e) {
                Debugger.d("getHtmlContent", "getHtmlContent messageUnitInfoList e:" + e.getMessage() + ";mHtmlContent:" + contextHtml);
            }
        }
        return messageUnitInfoList;
    }


    /**
     * Reads buttonName and then contextHtml, the same order in which writeToParcel writes them.
     */
    private MessageContentHtmlInfo(Parcel in) {
        buttonName = in.readString();
        contextHtml = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buttonName);
        dest.writeString(contextHtml);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageContentHtmlInfo> CREATOR = new Creator<MessageContentHtmlInfo>() {
        @Override
        public MessageContentHtmlInfo createFromParcel(Parcel in) {
            return new MessageContentHtmlInfo(in);
        }

        @Override
        public MessageContentHtmlInfo[] newArray(int size) {
            return new MessageContentHtmlInfo[size];
        }
    };
}
