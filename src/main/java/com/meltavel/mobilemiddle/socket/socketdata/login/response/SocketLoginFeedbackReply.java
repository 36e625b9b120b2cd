/*
 * Holds the state snapshot returned after login as a mutable bean extending SocketBaseResponse,
 * grouped into blackboard, courseware, multimedia, textbook and chat sections. Gson
 * @SerializedName maps several JSON keys to differently named fields. For example, openMultimedia
 * fills isOpenMedia and freeTurn fills isAllControlMedia. The getters return the stored lists
 * directly, so callers share them with this object.
 */
package com.meltavel.mobilemiddle.socket.socketdata.login.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.media.MediaBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocketLoginFeedbackReply extends SocketBaseResponse {

    /*
        条数
     */
    private int last;
    /*
        黑板
     */
    private List<List<BlackBroadDrawData>> board;
    /**
     * board is a list of draw-data lists. curBoard and boardColor are plain ints stored as
     * received, and nothing here checks that curBoard falls inside board.
     */
    private int curBoard;
    private int boardColor;
    /*
        课件
     */
    private List<CoursewareData> courseware;
    /**
     * curCourseware is a String while courseware holds CoursewareData objects, so finding the
     * current item in the list is up to the caller.
     */
    private String curCourseware;
    private int curCoursewareStep;
    /*
        多媒体
     */
    @SerializedName(value = "openMultimedia")
    private boolean isOpenMedia;
    /**
     * Gson binds the JSON key multimedia to this field. Renaming the Java field keeps parsing
     * intact, but changing the annotation value stops this key from being read.
     */
    @SerializedName(value = "multimedia")
    private List<MediaBean> mediaBeanList;
    @SerializedName(value = "curMultimedia")
    private String currentMediaId;
    @SerializedName(value = "modeMultimedia")
    private int currentMediaMode;
    /**
     * For the is-prefixed booleans, the accessors drop the prefix, as in setAllControlMedia. The
     * JSON key freeTurn matches neither name, so only the annotation links them.
     */
    @SerializedName(value = "freeTurn")
    private boolean isAllControlMedia;
    /*
        课本
     */
    private CoursewareData textBook;
    /**
     * textBook is a single CoursewareData rather than a list. curTextBook and curTextbookStep
     * mirror the types of curCourseware and curCoursewareStep.
     */
    private String curTextBook;
    private int curTextbookStep;
    /*
        聊天
     */
    private boolean enableChat;
    /**
     * When these keys are absent from the JSON, the primitive booleans keep their Java default of
     * false.
     */
    private boolean permitStudentChat;
    private boolean enableStuRollCourseware;

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public List<List<BlackBroadDrawData>> getBoard() {
        return board;
    }

    public void setBoard(List<List<BlackBroadDrawData>> board) {
        this.board = board;
    }

    public int getCurBoard() {
        return curBoard;
    }

    public void setCurBoard(int curBoard) {
        this.curBoard = curBoard;
    }

    public int getBoardColor() {
        return boardColor;
    }

    public void setBoardColor(int boardColor) {
        this.boardColor = boardColor;
    }

    public List<CoursewareData> getCourseware() {
        return courseware;
    }

    public void setCourseware(List<CoursewareData> courseware) {
        this.courseware = courseware;
    }

    public String getCurCourseware() {
        return curCourseware;
    }

    public void setCurCourseware(String curCourseware) {
        this.curCourseware = curCourseware;
    }

    public int getCurCoursewareStep() {
        return curCoursewareStep;
    }

    public void setCurCoursewareStep(int curCoursewareStep) {
        this.curCoursewareStep = curCoursewareStep;
    }

    public boolean isOpenMedia() {
        return isOpenMedia;
    }

    public void setOpenMedia(boolean openMedia) {
        isOpenMedia = openMedia;
    }

    public List<MediaBean> getMediaBeanList() {
        return mediaBeanList;
    }

    public void setMediaBeanList(List<MediaBean> mediaBeanList) {
        this.mediaBeanList = mediaBeanList;
    }

    public String getCurrentMediaId() {
        return currentMediaId;
    }

    public void setCurrentMediaId(String currentMediaId) {
        this.currentMediaId = currentMediaId;
    }

    public int getCurrentMediaMode() {
        return currentMediaMode;
    }

    public void setCurrentMediaMode(int currentMediaMode) {
        this.currentMediaMode = currentMediaMode;
    }

    public boolean isEnableStuRollCourseware() {
        return enableStuRollCourseware;
    }

    public void setEnableStuRollCourseware(boolean enableStuRollCourseware) {
        this.enableStuRollCourseware = enableStuRollCourseware;
    }

    public boolean isAllControlMedia() {
        return isAllControlMedia;
    }

    public void setAllControlMedia(boolean allControlMedia) {
        isAllControlMedia = allControlMedia;
    }



    public CoursewareData getTextBook() {
        return textBook;
    }

    public void setTextBook(CoursewareData textBook) {
        this.textBook = textBook;
    }

    public String getCurTextBook() {
        return curTextBook;
    }

    public void setCurTextBook(String curTextBook) {
        this.curTextBook = curTextBook;
    }

    public int getCurTextbookStep() {
        return curTextbookStep;
    }

    public void setCurTextbookStep(int curTextbookStep) {
        this.curTextbookStep = curTextbookStep;
    }

    public boolean isEnableChat() {
        return enableChat;
    }

    public void setEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
    }

    public boolean isPermitStudentChat() {
        return permitStudentChat;
    }

    public void setPermitStudentChat(boolean permitStudentChat) {
        this.permitStudentChat = permitStudentChat;
    }
}
