/*
 * Holds the discussion area's shared state as a process-wide singleton: the login reply, one
 * socket callback and the received chat list. It registers three socket action keys with
 * SocketManager and forwards each incoming message unchanged to whichever callback the presenter
 * installed. initLoginReply both registers and sends a REFRESH_MODULE notice so the view can apply
 * the new reply. unRegisterModule drops the singleton, so the next getInstance starts with empty
 * state.
 */
package com.meltavel.discussionarea.realize;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import com.meltavel.base.lekesocket.ISocketHandler;
import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.discussionarea.realize.view.DiscussionAreaFragment;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatForbiddenInform;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatInfoInFrom;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.response.ChatSetInfrom;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：讨论区的管理类
 * 类型：class
 */

public class DiscussionAreaManager {

    /**
     * Sent as a callback key alongside the socket action keys, so it must not equal any of them.
     */
    public final static String REFRESH_MODULE = "refresh_module";

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile DiscussionAreaManager mInstance;

    private SocketLoginFeedbackReply mLoginReply;

    /**
     * Only one callback is kept; a later setSocketCallback replaces the earlier receiver.
     */
    private IContract.SocketCallback mSocketCallback;

    /**
     * Null until the first addChatList call.
     */
    private List<MessageData> mChatList;

    private DiscussionAreaManager() {
    }

    public static DiscussionAreaManager getInstance() {
        if (mInstance == null) {
            synchronized (DiscussionAreaManager.class) {
                if (mInstance == null) {
                    mInstance = new DiscussionAreaManager();
                }
            }
        }
        return mInstance;
    }

    public void initLoginReply(SocketLoginFeedbackReply reply) {
        //注册消息，以接受消息
        registerMessage();
        // The reply is stored before the refresh notice so the presenter's initEnableChat reads
        // this reply, not the previous one.
        this.mLoginReply = reply;
        if (mSocketCallback!= null) {
            // The data is null for this key; the presenter reacts only to the key itself.
            mSocketCallback.onSucceed(REFRESH_MODULE, null);
        }
    }

    public SocketLoginFeedbackReply getLoginReply() {
        return mLoginReply;
    }

    public void setSocketCallback(IContract.SocketCallback socketCallback) {
        mSocketCallback = socketCallback;
    }

    /**
     * 注册监听
     */
    public void registerMessage() {
        addAction(SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String key, @NonNull Object data) {
                handleAction(key, data);
            }
        }));
    }

    /**
     * 取消注册
     */
    public void unRegisterMessage() {
        SocketManager.unRegister(this);
    }


    /**
     * 添加需要监听的action
     *
     * @param model
     */
    public void addAction(@NonNull ISocketHandler.ActionModel model) {
        // Each key is paired with a response class; the presenter later converts data for these
        // same three keys into these classes.
        model.addAction("202", ChatInfoInFrom.class)  //聊天互动消息回复
                .addAction("232", ChatSetInfrom.class)   //老师设置聊天权限
                .addAction("1002619", ChatForbiddenInform.class);  //老师禁言/设置禁言学生
    }

    /**
     * 进行消息的处理
     *
     * @param key
     * @param data
     */
    public void handleAction(@NonNull String key, @NonNull Object data) {
        if (mSocketCallback != null) {
            mSocketCallback.onSucceed(key, data);
        }
    }


    public void initFragment(FragmentTransaction transaction, int viewId) {
        transaction.add(viewId, new DiscussionAreaFragment());
        // commitAllowingStateLoss lets the fragment be added even after the host's state is saved,
        // at the cost of losing that add if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void addChatList(MessageData messageData) {
        if (mChatList == null) {
            mChatList = new ArrayList<>();
        }
        mChatList.add(messageData);
    }

    public List<MessageData> getChatList() {
        return mChatList;
    }

    /**
     * 注销当前模块
     */
    public void unRegisterModule() {
        if (mInstance != null) {
            // Only the static reference is cleared; the old instance's fields stay with anything
            // that still holds it.
            mInstance = null;
        }
    }
}
