/*
 * Implements the discussion area model by keeping its state in the DiscussionAreaManager singleton
 * and reaching other services through the router. Chat messages are stored in the manager.
 * Outgoing chats are copied into a SendChatRequest and sent through a socket API proxy. The
 * current user's lesson data is fetched from the user service.
 */
package com.meltavel.discussionarea.realize;

import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.discussionarea.realize.socket.IDiscussionAreaSocketApi;
import com.meltavel.mobilemiddle.mvp.BaseModel;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.router.user.IUserService;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.requset.SendChatRequest;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

import java.util.ArrayList;
import java.util.List;

public class DiscussionAreaModel extends BaseModel implements IDiscussionAreaControl.IModel{

    @Override
    public SocketLoginFeedbackReply getLoginReply() {
        return DiscussionAreaManager.getInstance().getLoginReply();
    }

    @Override
    public void handlerAction(IContract.SocketCallback socketCallback) {
        DiscussionAreaManager.getInstance().setSocketCallback(socketCallback);
    }

    @Override
    public List<MessageData> getChatList() {
        // When no message has arrived yet, this returns a fresh empty list that is not stored, so
        // anything added to it is lost. Otherwise it returns the manager's own list, and later
        // additions show up in it.
        return DiscussionAreaManager.getInstance().getChatList() == null ? new ArrayList<MessageData>() : DiscussionAreaManager.getInstance().getChatList();
    }

    @Override
    public void addChatData(MessageData messageData) {
        DiscussionAreaManager.getInstance().addChatList(messageData);
    }

    @Override
    public void sendChat(MessageData messageData) {
        SendChatRequest request =new SendChatRequest();
        request.setId(messageData.getId());
        request.setSenderName(messageData.getSenderName());
        request.setTeacher(messageData.isTeacher());
        request.setTime(messageData.getTime());
        request.setPosition(messageData.getPosition());
        request.setTalking(messageData.getTalking());
        request.setClientType(messageData.getClientType());
        request.setStudent(messageData.isStudent());
        // Each field of the message is copied one to one into the request; SocketManager.create
        // supplies the implementation of IDiscussionAreaSocketApi.
        SocketManager.create(IDiscussionAreaSocketApi.class).sendMessage(request);
    }

    @Override
    public LoginEnterClassData getLoginEnterData() {
        IUserService userService = (IUserService) ARouterService.getService("/user/UserService");
        // Returns null when no service is registered under the user path.
        return userService == null ? null : userService.getLessonData();
    }
}
