/*
 * A write-only request body: setters fill the fields and there are no getters, so the fields are
 * read only by whatever serialises the object.
 */
package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.requset;

import com.meltavel.mobilemiddle.socket.base.SocketBaseRequest;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.TalkingData;

/**
 * A chat message sent to the class (action 2), under the keys that SendChatData reads back.
 */
public class SendChatRequest extends SocketBaseRequest {

    private long id;
    private String senderName;
    /**
     * isStudent and isTeacher are independent flags; nothing here keeps them exclusive, so the
     * sender has to set each one.
     */
    private boolean isStudent;
    private boolean isTeacher;
    /**
     * Holds the message's type code and its content as JSON text.
     */
    private TalkingData talking;
    private String time;
    private int position;
    private int clientType;

    public void setId(long id) {
        this.id = id;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * The setter names drop the "is" prefix, while the fields keep it.
     */
    public void setStudent(boolean student) {
        isStudent = student;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public void setTalking(TalkingData talking) {
        this.talking = talking;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }
}
