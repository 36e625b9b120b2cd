package com.meltavel.mobilemiddle.user;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.mobilemiddle.constant.LekeConstants;
import com.meltavel.mobilemiddle.router.user.IUserService;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;

/**
 * The class's people for the other modules: what the login steps hand in goes to
 * ClassPersonsManager, which follows the roster actions on the socket while the module is up.
 */
@Route(path = "/user/UserService")
public class UserService implements IUserService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(SocketLoginFeedbackReply feedbackReply) {
        register();
    }

    @Override
    public void destroyModule() {
        unRegister();
    }

    @Override
    public void register() {
        ClassPersonsManager.get().register();
    }

    @Override
    public void unRegister() {
        ClassPersonsManager.get().unRegister();
    }

    @Override
    public SocketLoginFeedbackReply getLoginData() {
        return ClassPersonsManager.get().getLoginReply();
    }

    @Override
    public LoginEnterClassData getLessonData() {
        return ClassPersonsManager.get().getLessonData();
    }

    @Nullable
    @Override
    public UserData getUser(long uid) {
        UserData teacher = ClassPersonsManager.get().getTeacher();
        return teacher != null && teacher.getId() == uid ? teacher : ClassPersonsManager.get().getStudent(uid);
    }

    /**
     * The lesson entered, by whom; the user's token becomes the ticket of the class's HTTP calls.
     */
    public void setLessonData(LoginEnterClassData lessonData) {
        ClassPersonsManager.get().setLessonData(lessonData);
        LekeConstants.Token.setToken(lessonData.getToken());
    }

    /**
     * The pre-login reply (112) names the teacher and every student of the lesson.
     */
    public void setPreLoginData(SocketPreLoadingReply reply) {
        ClassPersonsManager manager = ClassPersonsManager.get();
        manager.handleUserList(SocketPreLoadingReply.createTeacher(reply.getTeacher()),
                SocketPreLoadingReply.createAll(reply.getStudentList()));
        manager.setStudentCount(reply.getStudentCount());
        manager.setOnlineCount(reply.getOnlineCount());
    }

    public void setLoginReply(SocketLoginFeedbackReply reply) {
        ClassPersonsManager.get().setLoginReply(reply);
    }
}
