/*
 * Declares an ARouter provider contract for modules that are set up from a socket login feedback
 * reply and torn down with destroyModule.
 */
package com.meltavel.mobilemiddle.router;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

public interface BaseService extends IProvider {
    /**
     * 初始化模块
     * @param feedbackReply
     */
    void initModule(SocketLoginFeedbackReply feedbackReply);

    void destroyModule();
}
