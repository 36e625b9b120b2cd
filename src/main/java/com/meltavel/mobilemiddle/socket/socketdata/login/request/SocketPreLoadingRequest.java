/*
 * Carries the parameters of a pre-loading request as a mutable bean extending SocketBaseRequest:
 * user, lesson and school ids, a username and password, and four integer fields that start with
 * preset values.
 */
package com.meltavel.mobilemiddle.socket.socketdata.login.request;

import com.meltavel.mobilemiddle.socket.base.SocketBaseRequest;

public class SocketPreLoadingRequest extends SocketBaseRequest {

    /**
     * clientType, personType, clientSubType and v keep these defaults unless their setters are
     * called. The long ids start at zero and the strings start at null.
     */
    private int clientType = 100;
    private int personType = 2;
    private int clientSubType = 102;
    private long userId;
    private String username;
    private String password;
    private long lessonId;
    private long schoolId;
    private int v = 5;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public int getClientSubType() {
        return clientSubType;
    }

    public void setClientSubType(int clientSubType) {
        this.clientSubType = clientSubType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }
}
