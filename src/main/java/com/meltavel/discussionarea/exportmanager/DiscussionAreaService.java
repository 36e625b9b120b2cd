/*
 * Exposes the discussion area to other modules through its router path and forwards every call to
 * the DiscussionAreaManager singleton. A host calls initModule with the login reply and initView
 * with a transaction and container id, then destroyModule on teardown.
 */
package com.meltavel.discussionarea.exportmanager;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.discussionarea.realize.DiscussionAreaManager;
import com.meltavel.mobilemiddle.router.discussionarea.IDiscussAreaService;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

/**
 * 功能：讨论区开放给外部的接口
 * 类型：class
 */

@Route(path = "/discussion/DiscussionAreaService")
public class DiscussionAreaService implements IDiscussAreaService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void registerMessage() {
        DiscussionAreaManager.getInstance().registerMessage();
    }

    @Override
    public void unRegisterMessage() {
        DiscussionAreaManager.getInstance().unRegisterMessage();
    }

    @Override
    public void initView(FragmentTransaction transaction, int id) {
        DiscussionAreaManager.getInstance().initFragment(transaction, id);
    }

    @Override
    public void initModule(SocketLoginFeedbackReply socketLoginReply) {
        DiscussionAreaManager.getInstance().initLoginReply(socketLoginReply);
    }

    @Override
    public void destroyModule() {
        // Unregistering comes first because both register and unRegister pass the manager instance
        // itself. Once unRegisterModule drops the singleton, getInstance would build a new
        // instance that was never registered.
        unRegisterMessage();
        DiscussionAreaManager.getInstance().unRegisterModule();
    }
}
