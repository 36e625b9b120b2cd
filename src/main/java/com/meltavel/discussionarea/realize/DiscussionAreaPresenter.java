/*
 * Drives the discussion area view from socket events and the stored login reply. handlerAction
 * installs a callback in the manager that re-serialises each message to JSON, parses it into its
 * response class by key, and routes it to the matching onReceive method. The REFRESH_MODULE key
 * instead reapplies the chat settings from the login reply. Received text messages go both into
 * the shared chat list and to the view. Outgoing text is stamped with the current user's id and
 * name before the model sends it.
 */
package com.meltavel.discussionarea.realize;

import android.text.TextUtils;

import com.meltavel.mobilecommon.util.GsonUtils;
import com.meltavel.mobilemiddle.mvp.BasePresenter;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.SendChatData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.TextMessageData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatForbiddenInform;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatInfoInFrom;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatSetInfrom;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscussionAreaPresenter extends BasePresenter<IDiscussionAreaControl.IView, IDiscussionAreaControl.IModel>
                                                                implements IDiscussionAreaControl.IPresenter{

    @Override
    protected IDiscussionAreaControl.IModel createModel() {
        return new DiscussionAreaModel();
    }

    @Override
    public void handlerAction() {
        //进行消息的处理
        getModel().handlerAction(new IContract.SocketCallback() {
            @Override
            public void onSucceed(String key, Object data) {
                if (DiscussionAreaManager.REFRESH_MODULE.equals(key)) {
                    refreshView();
                } else if ("202".equals(key)) {
                    // Converting through JSON turns whatever object the socket layer delivered
                    // into the typed response class; the same step repeats for each key below.
                    String json = GsonUtils.objectToJson(data);
                    ChatInfoInFrom chatInfoInFrom = GsonUtils.jsonToObject(json, ChatInfoInFrom.class);
                    onReceiveChatInform(chatInfoInFrom);
                } else if ("232".equals(key)) {
                    String json = GsonUtils.objectToJson(data);
                    ChatSetInfrom chatSetInfrom = GsonUtils.jsonToObject(json, ChatSetInfrom.class);
                    onReceiveChatSetInform(chatSetInfrom);
                } else if ("1002619".equals(key)) {
                    String json = GsonUtils.objectToJson(data);
                    ChatForbiddenInform chatForbiddenInform = GsonUtils.jsonToObject(json, ChatForbiddenInform.class);
                    onReceiveChatChatForbidden(chatForbiddenInform);
                }
            }
        });
    }

    @Override
    public void onReceiveChatInform(ChatInfoInFrom informFrom) {
        if (informFrom != null) {
            List<SendChatData> chatDataList = informFrom.msgList;
            if (chatDataList != null && chatDataList.size() > 0) {
                for (SendChatData sendChat : chatDataList) {
                    // parseMessage runs before the type check, which relies on the parsed type.
                    // Messages of any other type are dropped rather than stored.
                    MessageData messageData = MessageData.createMessage(sendChat);
                    messageData.parseMessage();
                    if (MessageData.MessageType.MESSAGE_TEXT.equals(messageData.getMessageType())) {
                        // Each text message is stored in the shared list and passed to the view in
                        // the same order.
                        getModel().addChatData(messageData);
                        getView().addItem(messageData);
                    }
                }
            }
        }
    }

    @Override
    public List<MessageData> getChatList() {
        return getModel().getChatList();
    }

    @Override
    public MessageData[] getCurrentAndPreMsgData(int position) {
        MessageData[] list = new MessageData[2];
        // Returns the message at position and the one before it. For example, position 3 gives
        // items 3 and 2, and position 0 gives item 0 and null. A position outside the list makes
        // List.get throw.
        MessageData currentMsg = getModel().getChatList().get(position);
        MessageData preMsg = position > 0 ? getModel().getChatList().get(position -1) : null;
        list[0] = currentMsg;
        list[1] = preMsg;
        return list;
    }

    @Override
    public String getStrContent(MessageData messageData) {
        StringBuilder sb = new StringBuilder(16);
        int position = 0;
        // Each outer list is one line, and lines are joined with newlines. Every map value in a
        // line is appended with no separator, so lines [{a=Hi}] and [{b=yo},{c=!}] give "Hi\nyo!".
        for (List<Map<String, String>> list : messageData.getMsgContent()) {
            if (position > 0) {
                sb.append("\n");
            }
            position++;
            Iterator<Map<String, String>> iterator = list.iterator();
            while (iterator.hasNext()) {
                Map<String, String> map = iterator.next();
                for (String str : map.values()) {
                    sb.append(str);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void sendChat(String message) {
        // TextUtils.isEmpty treats null and an empty string alike, so neither is sent.
        if (!TextUtils.isEmpty(message)) {
            MessageData messageData = TextMessageData.buildMessage(message);
            // The sender id and name come from the user service's lesson data.
            messageData.setId(getModel().getLoginEnterData().getUserId());
            messageData.setSenderName(getModel().getLoginEnterData().getUserName());
            getModel().sendChat(messageData);
        }
    }

    @Override
    public void initEnableChat() {
        //启用聊天
        boolean chatEnabled = getModel().getLoginReply().isEnableChat();
        // A disabled chat is also hidden, and the student permission is applied either way.
        getView().changeChatEnable(chatEnabled);
        if (!chatEnabled) {
            getView().hideDiscussArea();
        }
        boolean permitStudentChat = getModel().getLoginReply().isPermitStudentChat();
        getView().doForbidden(permitStudentChat);
    }

    @Override
    public void onReceiveChatSetInform(ChatSetInfrom setInfrom) {
        // Only the enabled state changes here; the area is not hidden as it is in initEnableChat.
        getView().changeChatEnable(setInfrom.isEnable());
    }

    @Override
    public void onReceiveChatChatForbidden(ChatForbiddenInform chatForbiddenInform) {
        //整体禁言，或者单个学生禁言
        if (chatForbiddenInform != null && (chatForbiddenInform.getStudentId() == 0 || isMyself(chatForbiddenInform.getStudentId()))) {
            // A student id of 0 applies to everyone, as does a notice naming this user; notices
            // for other students are ignored. The notice's enable flag is passed where
            // initEnableChat passes permitStudentChat.
            getView().doForbidden(chatForbiddenInform.isEnable());
        }
    }

    @Override
    public boolean isMyself(long userId) {
        return getModel().getLoginEnterData().getUserId() == userId;
    }

    @Override
    public void refreshView() {
        // initEnableChat runs only when checkDetached returns true.
        if (checkDetached()) {
            //进行数据的初始化
            initEnableChat();
        }
    }
}
