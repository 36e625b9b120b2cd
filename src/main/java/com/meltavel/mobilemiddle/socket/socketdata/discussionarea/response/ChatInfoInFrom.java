/*
 * Holds a batch of chat records, each of which createMessage can turn into a MessageData.
 */
package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response;

import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.SendChatData;

import java.util.List;

/**
 * 讨论区聊天内容
 */
public class ChatInfoInFrom {
    public List<SendChatData> msgList;
}
