/*
 * Declares a router service with register and unRegister calls, getters for the socket login reply
 * and the lesson data, and a user lookup by uid that may return null.
 */
package com.meltavel.mobilemiddle.router.user;

import android.support.annotation.Nullable;

import com.meltavel.mobilemiddle.router.BaseService;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.user.UserData;

public interface IUserService extends BaseService {

    void register();
    void unRegister();
    SocketLoginFeedbackReply getLoginData();
    LoginEnterClassData getLessonData();
    @Nullable
    UserData getUser(long uid);

}
