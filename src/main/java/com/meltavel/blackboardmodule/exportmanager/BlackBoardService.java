/*
 * Exposes the blackboard module to other modules through an ARouter route, so callers never depend
 * on this module directly. Each method forwards to the BlackBoardManager singleton, so callers
 * read the board pages and the current page index and control socket message registration. Module
 * setup hands the login reply to the manager. Teardown unregisters socket messages before dropping
 * the singleton.
 */
package com.meltavel.blackboardmodule.exportmanager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.blackboardmodule.realize.BlackBoardManager;
import com.meltavel.mobilemiddle.router.blackboard.IBlackBoardService;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

import java.util.List;

@Route(path = "/blackboard/BlackBoardService")
public class BlackBoardService implements IBlackBoardService {

    /**
     * Intentionally empty; all session state is set up later through initModule.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public List<List<BlackBroadDrawData>> getBlackBroadDrawData() {
        return BlackBoardManager.getInstance().getBlackBroadDrawData();
    }

    @Override
    public int getIndex() {
        return BlackBoardManager.getInstance().getIndex();
    }

    @Override
    public void registerMessageHandler() {
        BlackBoardManager.getInstance().registerMessageHandler();
    }

    @Override
    public void receiveHandleResult(String action, Object obj) {
        BlackBoardManager.getInstance().receiveHandleResult(action, obj);
    }

    @Override
    public void unRegisterMessage() {
        BlackBoardManager.getInstance().unRegisterMessage();
    }

    @Override
    public void initModule(SocketLoginFeedbackReply reply) {
        BlackBoardManager.getInstance().initLoginReply(reply);
    }

    @Override
    public void destroyModule() {
        // Must run before unRegisterModule: registration is keyed on the current manager instance,
        // and once the singleton is cleared, getInstance would build a new instance whose
        // unregister call would not match the original registration.
        unRegisterMessage();
        BlackBoardManager.getInstance().unRegisterModule();
    }
}
