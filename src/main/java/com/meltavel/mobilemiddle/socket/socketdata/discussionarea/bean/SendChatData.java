package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean;

/**
 * Raw chat entry as sent; createMessage copies it into MessageData.
 */
public class SendChatData {
    public int seq;     //聊天序列号
    /**
     * Must be a string that Long.decode accepts.
     */
    public String id;       //聊天ID
    public String senderName;
    public boolean isAssistant;     //是否是助教
    public boolean isStudent;       //是否是学生
    public boolean isTeacher;       //是否是老师
    public boolean isDirector;      //是否是校领导
    public boolean isDevice; //是否是纯设备
    public TalkingData talking; //传输消息体
    public String time;             //发送时间
    public int clientType;          //客户端类型
}
