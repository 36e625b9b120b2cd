/*
 * Builds an outgoing student text message from a string without calling parseMessage. messageType
 * and time are set directly, and the text is stored both decoded in msgContent and as JSON in the
 * talking payload, in the [[{"msg": text}]] form that parseMessage reads.
 */
package com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextMessageData extends MessageData {

    public static TextMessageData buildMessage(String message){
        TextMessageData result = new TextMessageData();
        result.setMessageType(MessageType.MESSAGE_TEXT);
        result.setTime(MessageData.formatCurrentDate());
        result.setStudent(true);
        // getClientTypeStr shows client code 21 as "(Pad) ".
        result.setClientType(21);
        TalkingData talkingData = new TalkingData();
        talkingData.setType(0);
        List<List<Map<String, String>>> msgContent = new ArrayList<>();
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put(MessageData.MESSAGE_TEXT_KEY, message);
        list.add(map);
        msgContent.add(list);
        Gson gson = new Gson();
        talkingData.setT(gson.toJson(msgContent));
        result.setTalking(talkingData);
        result.setMsgContent(msgContent);
        return result;
    }

}
