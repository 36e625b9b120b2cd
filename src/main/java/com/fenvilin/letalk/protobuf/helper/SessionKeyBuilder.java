/*
 * Builds and parses session keys of the form type_id, and copies a chat message's fields into a
 * new session entity. getSessionType reads the type back from in front of the first underscore.
 */
package com.fenvilin.letalk.protobuf.helper;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;

public class SessionKeyBuilder{



    public static SessionEntity2 createSessionEntity(ChatMessage message){

        SessionEntity2 sessionEntity = new SessionEntity2();
        sessionEntity.setMessageDisplay(message.getMessageDisplay());
        sessionEntity.setUpdated(message.getUpdated());
        sessionEntity.setCreated(message.getUpdated());
        sessionEntity.setMsgId(message.getMsgId());
        sessionEntity.setFromId(message.getFromId());
        sessionEntity.setSessionType(message.getSessionType());
        sessionEntity.setMsgType(message.getMsgType());
        return sessionEntity;
    }

    /**
     * buid session key <BR>
     * session key的规则为:sessionType + sessionId
     * 
     * anexample of session key is 1_30000
     *  
     * @param sessionType
     * @param toID
     * @return
     */
    public static String buildSessionKey(long toID,int sessionType){
        return sessionType + "_" + toID;
    }
    
    /**
     * split session key
     * 分割session key
     * 
     * @param sessionKey
     * @return
     */
    public static String[] splitSessionKey(String sessionKey){
        if(TextUtils.isEmpty(sessionKey)){
            throw new IllegalArgumentException("spiltSessionKey error,cause by empty sessionKey");
        }
        // A limit of 2 splits only at the first underscore, so "1_30_5" gives "1" and "30_5",
        // keeping any underscores in the id.
        return sessionKey.split("_",2);
    }

    /**
     * get session type from sessionKey
     * 
     * @param sessionKey
     * @return
     */
    public static int getSessionType(String sessionKey){
        int sessionType = 0;
        // Null, empty and whitespace-only keys give 0 here instead of reaching splitSessionKey,
        // which would throw for null or empty.
        if(TextUtils.isEmpty(sessionKey) || sessionKey.trim().length() == 0){
            return sessionType;
        }
        String[] sessionKeyParts = splitSessionKey(sessionKey);
        // A key with no underscore yields one part and so type 0; a non-numeric first part such as
        // "a_1" makes parseInt throw NumberFormatException.
        if(sessionKeyParts.length == 2){
            sessionType = Integer.parseInt(sessionKeyParts[0]);
        }
        return sessionType;
    }
}
