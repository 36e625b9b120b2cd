/*
 * Carries the pre-loading reply (counts, a denied flag, lesson status, and raw string arrays for
 * the teacher and students) and turns those arrays into UserData objects. Each static builder
 * loads an array into the shared OnlineArrayUtils singleton with setStudent, reads fields back
 * through its getters, and relies on setStudent(null) to clear it again.
 */
package com.meltavel.mobilemiddle.socket.socketdata.login.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;
import com.meltavel.mobilemiddle.user.OnlineArrayUtils;
import com.meltavel.mobilemiddle.user.UserData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SocketPreLoadingReply extends SocketBaseResponse {

    private int onlineCount;
    private int studentCount;
    private boolean denied;
    private int lessonStatus;
    @SerializedName(value = "teacherinfo")
    private String[] teacher;
    @SerializedName(value = "studentinfos")
    private String[][] studentList;

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public int getLessonStatus() {
        return lessonStatus;
    }

    public void setLessonStatus(int lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

    public String[] getTeacher() {
        return teacher;
    }

    public void setTeacher(String[] teacher) {
        this.teacher = teacher;
    }

    public String[][] getStudentList() {
        return studentList;
    }

    public void setStudentList(String[][] studentList) {
        this.studentList = studentList;
    }

    /**
     * Reads id, name and online status from the loaded array. It marks the user as not a student
     * with role id 101, then clears the loaded array before returning.
     */
    public static UserData createTeacher(String[] teacher){
        UserData userData = new UserData();
        OnlineArrayUtils.get().setStudent(teacher);
        userData.setId(OnlineArrayUtils.get().getUserId());
        userData.setName(OnlineArrayUtils.get().getUserName());
        userData.setStudent(false);
        userData.setRoleId(101L);
        userData.setOnline(OnlineArrayUtils.get().isOnline());
        OnlineArrayUtils.get().setStudent(null);
        return userData;
    }

    /**
     * Keeps input order and size. create leaves each row loaded, so the single setStudent(null)
     * after the loop does the clearing. An empty array yields an empty list, and a null array
     * throws at studentList.length.
     */
    public static List<UserData> createAll(String[][] studentList){
        List list = new ArrayList<>(studentList.length);
        for(int i=0;i<studentList.length;i++) {
            list.add(create(studentList[i]));
        }
        OnlineArrayUtils.get().setStudent(null);
        return list;
    }

    /**
     * Sets id, name, like count, status and online state from the row, with role id 100 and the
     * student flag true. It does not clear the loaded row itself.
     */
    public static UserData create(String[] student){
        UserData userData = new UserData();
        OnlineArrayUtils.get().setStudent(student);
        userData.setId(OnlineArrayUtils.get().getUserId());
        userData.setName(OnlineArrayUtils.get().getUserName());
        userData.setGoods(OnlineArrayUtils.get().getGiveLikeCount());
        userData.setStatus(OnlineArrayUtils.get().getAccredit());
        OnlineArrayUtils.get().getPenColor();
        userData.setStudent(true);
        userData.setRoleId(100L);
        userData.setOnline(OnlineArrayUtils.get().isOnline());
        return userData;
    }
}
