package com.meltavel.mobilemiddle.socket.socketdata.login.bean;

/**
 * What entering a class starts from: who enters which lesson of which school, with the
 * credentials the class socket's login carries.
 */
public class LoginEnterClassData {

    private int userId;
    private int lessonId;
    private int schoolId;
    private String userName;
    private String password;
    private String token;

    public LoginEnterClassData(int userId, int lessonId, int schoolId, String userName, String password, String token) {
        this.userId = userId;
        this.lessonId = lessonId;
        this.schoolId = schoolId;
        this.userName = userName;
        this.password = password;
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
