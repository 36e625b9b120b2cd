package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.http.entity.message.MessageTodo;

import java.util.HashSet;
import java.util.List;

public class MessageState {

    public MessageState(MessageAction action, List<MessageTodo> todos, int count) {
        this.action = action;
        this.todos = todos;
        this.count = count;
    }

    /**
     * Leaves the action null until a field is assigned or updateNotifies is called.
     */
    public MessageState() {

    }

    public MessageState(MessageAction action) {
        this.action = action;
    }

    public MessageState(MessageAction action, List<MessageNotify> notifies) {
        this.action = action;
        this.notifies = notifies;
    }

    /**
     * The ids field has no getter and is read directly from the public field.
     */
    public MessageState(MessageAction action, HashSet<String> ids) {
        this.action = action;
        this.ids = ids;
    }

    public MessageState(MessageAction action, int count) {
        this.action = action;
        this.count = count;
    }

    public MessageAction getAction() {
        return action;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<MessageTodo> getTodos() {
        return todos;
    }

    public void updateNotifies(MessageAction action, List<MessageNotify> notifies) {
        this.action = action;
        this.notifies = notifies;
    }

    public List<MessageNotify> getNotifies() {
        return notifies;
    }

    /**
     * 请求消息服务时使用的动作
     */
    public enum MessageAction {
        // 消息待办列表
        MESSAGE_TO_DO_LIST,
        // 错题本提醒
        MESSAGE_ERROR_POINT,
        // 消息提醒列表
        REMIND_MESSAGE_LIST,

        // 推送消息实时新增消息列表
        PUSH_ADD_MESSAGE_LIST,
        // 推送消息实时删除消息列表
        PUSH_DELETE_MESSAGE_LIST,
        // 推送消息实时新增待办消息
        PUSH_ADD_MESSAGE_TO_DO,;


    }

    public MessageAction action;

    public List<MessageTodo> todos;

    public List<MessageNotify> notifies;

    public int count;

    public HashSet<String> ids;

}
