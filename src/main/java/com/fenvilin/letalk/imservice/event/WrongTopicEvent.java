/*
 * Event for the wrong-item screens: a WrongTopicAction plus one payload group chosen by
 * constructor. The group is a wrong-item list with an optional message, a WrongFilterResponse with
 * the chosen ChildInfo, or a deleted flag with one WrongListInfo. Fields outside the chosen group
 * stay null or false, and only action is public and changeable after construction.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.ui.entity.ChildInfo;

import java.util.List;

public class WrongTopicEvent {

    public enum WrongTopicAction {
        /**
         * 删除选中的错题
         */
        EVENT_CHOOSE_DELETE,
        /**
         * 获取筛选列表数据
         */
        EVENT_GET_ALL_CHOOSE,
        /**
         * 获取错题数据
         */
        EVENT_GET_WRONG_LIST_DATA,
        EVENT_WRONG_DELETE,
        EVENT_WRONG_DELETE_FAIL,
        EVENT_WRONG_IS_DELETE,

        EVENT_ERRORT
    }

    public WrongTopicAction action;
    private WrongFilterResponse filterResponse;
    private ChildInfo chooseData;
    private boolean deleted;
    private WrongListInfo wrong;

    public List<WrongListInfo> getWrongList() {
        return wrongList;
    }

    private List<WrongListInfo> wrongList;
    private String message;

    public WrongTopicEvent(WrongTopicAction action) {
        this.action = action;
    }

    /**
     * Sets both the list and the message; the two-argument list constructor further down leaves
     * message null.
     */
    public WrongTopicEvent(WrongTopicAction action, List<WrongListInfo> wrongLists, String message) {
        this.action = action;
        this.wrongList = wrongLists;
        this.message = message;
    }

    /**
     * Leaves the list, message, deleted flag and wrong item at their defaults.
     */
    public WrongTopicEvent(WrongTopicAction action, WrongFilterResponse wrongChooseAllResponse, ChildInfo chooseData) {
        this.action = action;
        this.filterResponse = wrongChooseAllResponse;
        this.chooseData = chooseData;
    }

    /**
     * Leaves the list, message, filter response and ChildInfo null.
     */
    public WrongTopicEvent(WrongTopicAction action, boolean isDeleted, WrongListInfo wrongInfo) {
        this.action = action;
        this.deleted = isDeleted;
        this.wrong = wrongInfo;
    }

    public WrongTopicEvent(WrongTopicAction action, List<WrongListInfo> wrongList) {
        this.action = action;
        this.wrongList = wrongList;
    }

    public WrongFilterResponse getFilterResponse() {
        return filterResponse;
    }

    public ChildInfo getChooseData() {
        return chooseData;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public WrongListInfo getWrong() {
        return wrong;
    }

}
