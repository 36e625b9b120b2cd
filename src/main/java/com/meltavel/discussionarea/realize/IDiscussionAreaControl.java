/*
 * Declares the model, view and presenter contract of the discussion area, extending the shared
 * IContract types. The presenter reads and writes chat and login state through IModel. It pushes
 * enable, forbid and new-item changes to IView.
 */
package com.meltavel.discussionarea.realize;

import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatForbiddenInform;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatInfoInFrom;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatSetInfrom;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

import java.util.List;

public interface IDiscussionAreaControl {

    interface IModel extends IContract.IModel {
        SocketLoginFeedbackReply getLoginReply();

        /**
         * Installs the callback that receives every socket message for the discussion area,
         * replacing any callback set before.
         */
        void handlerAction(IContract.SocketCallback socketCallback);

        List<MessageData> getChatList();

        void addChatData(MessageData messageData);

        void sendChat(MessageData messageData);

        LoginEnterClassData getLoginEnterData();
    }

    interface IView extends IContract.IView {
        void changeChatEnable(boolean enable);

        /**
         * The presenter passes the login reply's permitStudentChat and, for forbid notices, the
         * notice's enable flag.
         */
        void doForbidden(boolean permitStudentChat);

        void hideDiscussArea();

        void initAdapter();

        void addItem(MessageData messageData);

        void showDiscussArea();
    }

    interface IPresenter extends IContract.IPresenter<IView> {

        void handlerAction();

        void onReceiveChatInform(ChatInfoInFrom informFrom);

        List<MessageData> getChatList();

        /**
         * Element 0 is the message at position, and element 1 is the one before it, or null at
         * position 0.
         */
        MessageData[] getCurrentAndPreMsgData(int position);

        String getStrContent(MessageData messageData);

        void sendChat(String text);

        void initEnableChat();

        void onReceiveChatSetInform(ChatSetInfrom setInfrom);

        void onReceiveChatChatForbidden(ChatForbiddenInform chatForbiddenInform);

        boolean isMyself(long userId);

        void refreshView();
    }
}
