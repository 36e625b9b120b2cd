/*
 * Turns a raw chat record into a display message and sorts it by kind. createMessage copies the
 * sender fields of a SendChatData, and parseMessage must then run on the result. parseMessage
 * marks the message as sent, maps the numeric talking code to a TalkingType, decodes the JSON
 * payload into msgContent, and picks a MessageType from the keys found there. Any nonzero talking
 * code ends as MESSAGE_SYSTEM, whatever the payload holds. getFormatDate and getClientTypeStr turn
 * the stored time and client code into display text.
 */
package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean;

import com.meltavel.util.GsonUtils2;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 展示到界面的数据类
 */
public class MessageData {

    /** 文本消息 **/
    public static final String MESSAGE_TEXT_KEY = "msg";
    /** 表情消息 **/
    public static final String MESSAGE_EMOJI_KEY = "img";
    /** 图片消息 **/
    public static final String MESSAGE_IMAGE_KEY = "img1";
    /** 语音消息**/
    public static final String MESSAGE_AUDIO_KEY = "audio";
    /** 系统消息**/
    public static final String MESSAGE_SYSTEM_KEY = "msg";
    /** 混合消息 **/
    public static final String MESSAGE_MIX_KEY = "mix";

    /**
     * seq through isDevice, time and clientType are copied straight from SendChatData by
     * createMessage; status, talkingType and messageType stay null until parseMessage runs.
     */
    protected int seq;
    protected long id;
    protected boolean isAssistant;
    protected boolean isDirector;
    protected boolean isStudent;
    protected boolean isTeacher;
    /**
     * parseMessage sets this to UPLOAD_SUCCESS; a message built any other way keeps null unless it
     * is set explicitly.
     */
    protected UploadStatus status;
    protected TalkingData talking;
    /**
     * Holds either a full "yyyy-MM-dd HH:mm:ss" stamp or a shorter string; getFormatDate tells the
     * two apart by length and needs a non-null value.
     */
    protected String time;
    protected String senderName;
    protected boolean isDevice;
    /**
     * The decoded payload is an outer list of segments, each a list of maps whose keys name the
     * content kind, e.g. [[{"msg":"hi"},{"img":"x"}]].
     */
    protected List<List<Map<String, String>>> msgContent;

    /**
     * localPath, contentTime and remotePath are set by neither createMessage nor parseMessage;
     * only the setters and changeRemoteUrl write them.
     */
    private String localPath;
    private int contentTime;
    private String remotePath;

    @Expose
    protected TalkingType talkingType;

    /**
     * getClientTypeStr turns 0 into "(Web) ", 11 into the desktop label and 21 into "(Pad) ".
     */
    protected int clientType;

    private int talkId;

    private int roomId;

    @Expose
    protected MessageType messageType;

    private int position;

    public boolean isPlaying = false;

    private boolean isDelete = false;

    public enum UploadStatus{
        UPLOAD_UPLOADING,//发送中
        UPLOAD_FAILURE,  //发送失败
        UPLOAD_SUCCESS   //发送成功
    }

    public enum TalkingType{
        TALKING_NORMAL,     //正常的讨论区聊天消息
        TALKING_CLAP,       //讨论区点赞
        MESSAGE_FLOWER,     //收到鲜花
        MESSAGE_LOGIN,      //上线
        MESSAGE_LOGOUT,     //下线
        MESSAGE_VOICE_AUTH, //获得语音授权
        MESSAGE_WRITE_AUTH,  //获得文字授权
        MESSAGE_CANCEL_AUTH,//取消文字授权
        MESSAGE_ADD_REWARD,   //添加学币
        MESSAGE_MINUS_REWARD, //扣除学币
        ENTRY_AUDIO_CHAT,   //进入音频聊天
        QUIT_AUDIO_CHAT,   //关闭(退出？)音频聊天
        UNANSWERED_LIST,   //未回答学生列表
        CHANGE_ROOM_INFO   //房间信息修改
    }

    public enum MessageType {
        MESSAGE_TEXT,           //文字消息
        MESSAGE_IMAGE,          //文字夹杂图片消息
        MESSAGE_MIX,            //纯图片、文字混合消息
        MESSAGE_INVILID,        //非法消息
        MESSAGE_EMOJI,          //表情消息
        MESSAGE_AUDIO,          //音频消息
        MESSAGE_SYSTEM,         //系统消息
        MESSAGE_DELETE          //删除消息
    }

    /**
     * Protected, so instances come from createMessage or from a subclass such as TextMessageData.
     */
    protected MessageData(){}

    /**
     * Copies sender fields only, so the caller must call parseMessage afterwards to fill status,
     * talkingType and messageType; the talking object is shared by reference.
     */
    public static MessageData createMessage(SendChatData sendChatData){
        MessageData messageData = new MessageData();
        messageData.seq = sendChatData.seq;
        // Long.decode reads hex with "0x" or "#" and octal with a leading zero, so "010" yields 8;
        // a non-numeric id throws NumberFormatException and a null id NullPointerException.
        messageData.id = Long.decode(sendChatData.id);
        messageData.senderName = sendChatData.senderName;
        messageData.isStudent = sendChatData.isStudent;
        messageData.isTeacher = sendChatData.isTeacher;
        messageData.isAssistant = sendChatData.isAssistant;
        messageData.isDirector = sendChatData.isDirector;
        messageData.talking = sendChatData.talking;
        messageData.time = sendChatData.time;
        messageData.clientType = sendChatData.clientType;
        messageData.isDevice = sendChatData.isDevice;
        return messageData;
    }

    /**
     * talking must be non-null, since both the code switch and the payload read go through it.
     */
    public void parseMessage(){
        //初始化上传状态
        setStatus(UploadStatus.UPLOAD_SUCCESS);
        //解析消息类型
        switch (talking.getType()) {
            case 0:
                setTalkingType(TalkingType.TALKING_NORMAL);
                break;
            case 1:
                setTalkingType(TalkingType.TALKING_CLAP);
                break;
            case 2:
                setTalkingType(TalkingType.MESSAGE_FLOWER);
                break;
            case 10:
                setTalkingType(TalkingType.MESSAGE_LOGIN);
                break;
            case 11:
                setTalkingType(TalkingType.MESSAGE_LOGOUT);
                break;
            case 12:
                setTalkingType(TalkingType.MESSAGE_VOICE_AUTH);
                break;
            case 13:
                setTalkingType(TalkingType.MESSAGE_WRITE_AUTH);
                break;
            case 14:
                setTalkingType(TalkingType.MESSAGE_CANCEL_AUTH);
                break;
            case 15:
                setTalkingType(TalkingType.MESSAGE_ADD_REWARD);
                break;
            case 16:
                setTalkingType(TalkingType.MESSAGE_MINUS_REWARD);
                break;
            case 21:
                setTalkingType(TalkingType.ENTRY_AUDIO_CHAT);
                break;
            case 22:
                setTalkingType(TalkingType.QUIT_AUDIO_CHAT);
                break;
            case 23:
                setTalkingType(TalkingType.UNANSWERED_LIST);
                break;
            case 24:
                setTalkingType(TalkingType.CHANGE_ROOM_INFO);
                break;
            default:
                setTalkingType(TalkingType.TALKING_NORMAL);
                break;
        }

        //消息内容类型，结构为[[{"msg":"消息"},{"img":"表情"}]]
        String parseMessage = talking.getT();
        // A null, empty or whitespace-only payload is marked invalid without being decoded.
        if (parseMessage == null || parseMessage.trim().equals("")){
            setMessageType(MessageType.MESSAGE_INVILID);
        }else {
            //利用GSON对结构进行解析
            msgContent = GsonUtils2.fromJson(parseMessage, new TypeToken<List<List<Map<String, String>>>>() {}.getType());
            setMsgContent(msgContent);
            // A null or empty decode result sets no MessageType here; for talking code 0 the field
            // keeps whatever value it held before.
            if (msgContent != null && msgContent.size() != 0){
                //将类型归类，以第一个遍历的类型为基准，如果与第一个遍历的不同即为混合类型
                String messageType = null;
                for (List<Map<String,String>> item : msgContent){
                    // Null and empty segments are skipped, so [[],[{"img":"x"}]] classifies as
                    // emoji.
                    if (item == null || item.size() == 0){
                        continue;
                    }
                    for (Map<String,String> map : item){
                        Set<String> types = map.keySet();
                        for (String key : types){
                            if (messageType == null){
                                messageType = key;
                            }
                            if (!messageType.equals(key)){
                                messageType = MESSAGE_MIX_KEY;
                                // The break leaves only the loop over one map's keys; any later
                                // key differs from "mix" and sets "mix" again, so a mix result
                                // never reverts.
                                break;
                            }
                        }
                    }
                }
                // messageType stays null when every segment is empty or every map has no keys, and
                // that case counts as invalid.
                if(messageType != null) {
                    // MESSAGE_SYSTEM_KEY has no case here because it equals MESSAGE_TEXT_KEY, so
                    // "msg" means text; "img1" means image while "img" means emoji, and an unknown
                    // key such as "video" is invalid.
                    switch (messageType){
                        case MESSAGE_TEXT_KEY:
                            setMessageType(MessageType.MESSAGE_TEXT);
                            break;
                        case MESSAGE_IMAGE_KEY:
                            setMessageType(MessageType.MESSAGE_IMAGE);
                            break;
                        case MESSAGE_EMOJI_KEY:
                            setMessageType(MessageType.MESSAGE_EMOJI);
                            break;
                        case MESSAGE_MIX_KEY:
                            setMessageType(MessageType.MESSAGE_MIX);
                            break;
                        case MESSAGE_AUDIO_KEY:
                            setMessageType(MessageType.MESSAGE_AUDIO);
                            break;
                        default:
                            setMessageType(MessageType.MESSAGE_INVILID);
                            break;
                    }
                }else {
                    setMessageType(MessageType.MESSAGE_INVILID);
                }
            }
        }

        // This runs last, so it overrides the payload result: code 10 with a text payload ends as
        // MESSAGE_SYSTEM, and so does code 99 even though its TalkingType is TALKING_NORMAL.
        if (talking.getType() != 0) {
            setMessageType(MessageType.MESSAGE_SYSTEM);
        }

    }

    /**
     * Unlisted codes keep the "(Web) " default.
     */
    public String getClientTypeStr() {
        String type = "(Web) ";
        switch(clientType){
            case 0:
                type = "(Web) ";
                break;
            case 11:
                type = "(桌面) ";
                break;
            case 21:
                type = "(Pad) ";
                break;
        }
        return type;
    }

    protected static String formatCurrentDate(){
        // Builds a new formatter on each call because SimpleDateFormat holds mutable state; the
        // output has the 19-character form that getFormatDate parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date());
    }

    public String getFormatDate(){
        // A value longer than 8 characters is taken as a full stamp, and only its HH:mm:ss part is
        // returned; an 8-character value such as "09:30:00" passes through unchanged.
        if (time.length() > 8) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = sdf.parse(time);
                // Reuses the same formatter to print only the clock part of the parsed date.
                sdf.applyPattern("HH:mm:ss");
                return sdf.format(date);
            } catch (ParseException ex) {
                // When parsing fails, the stack trace is printed and the raw time string is
                // returned below.
                ex.printStackTrace();
            }
        }else {
            return time;
        }
        return time;
    }

    public void repeateMsg(String type) {
    }

    public void changeRemoteUrl(String url){
        setRemotePath(url);
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isAssistant() {
        return isAssistant;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    public boolean isDirector() {
        return isDirector;
    }

    public void setDirector(boolean director) {
        isDirector = director;
    }

    public boolean isStudent() {
        return isStudent;
    }

    public void setStudent(boolean student) {
        isStudent = student;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }

    public TalkingData getTalking() {
        return talking;
    }

    public void setTalking(TalkingData talking) {
        this.talking = talking;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isDevice() {
        return isDevice;
    }

    public void setDevice(boolean device) {
        isDevice = device;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public List<List<Map<String, String>>> getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(List<List<Map<String, String>>> msgContent) {
        this.msgContent = msgContent;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public TalkingType getTalkingType() {
        return talkingType;
    }

    public void setTalkingType(TalkingType talkingType) {
        this.talkingType = talkingType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getContentTime() {
        return contentTime;
    }

    public void setContentTime(int contentTime) {
        this.contentTime = contentTime;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getTalkId() {
        return talkId;
    }

    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

}
