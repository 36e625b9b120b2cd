/*
 * Holds the blackboard session state (pages of strokes, the current page index and the background
 * colour) in a lazily created singleton. It routes socket messages to the single callback that the
 * presenter's model installs. The login reply seeds the state and sends a REFRESH_MODULE
 * notification. Action 208 delivers a batch of draw events as a queue, 209 delivers page switches
 * and brings the blackboard to the front, and 1002173 delivers a colour index. Socket registration
 * is keyed on the instance, so it has to be undone before the singleton is cleared.
 */
package com.meltavel.blackboardmodule.realize;

import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.util.GsonUtils2;
import com.meltavel.mobilecommon.util.GsonUtils;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.router.main.IMainLayoutService;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBoardColorSelectInform;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadPickInform;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;
import com.meltavel.mobilemiddle.constant.OnlineClassShowType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 黑板管理类
 */

public class BlackBoardManager {

    /**
     * Marked volatile so the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile BlackBoardManager mInstance = null;
    /**
     * Action name the presenter's callback checks to clear and redraw everything from the stored
     * session state.
     */
    public static final String REFRESH_MODULE = "refresh_module";
    /* 黑板数据 */
    private List<List<BlackBroadDrawData>> mBroadData;
    /* 黑板指针 */
    private int index;
    /* 黑板背景色 */
    private int boardColor;
    /* 预加载的黑板数据 */
    private BlockingQueue<BlackBroadDrawInform> drawBoardQueue;
    /**
     * Only one callback is held, and each set replaces the previous one. While it is null,
     * incoming messages are still parsed but nothing is delivered.
     */
    private IContract.SocketCallback mSocketCallback;

    private BlackBoardManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static BlackBoardManager getInstance() {
        if (mInstance == null) {
            synchronized (BlackBoardManager.class) {
                if (mInstance == null) {
                    mInstance = new BlackBoardManager();
                }
            }
        }
        return mInstance;
    }

    public List<List<BlackBroadDrawData>> getBlackBroadDrawData() {
        return mBroadData;
    }

    /**
     * 初始化登录回执数据
     * @param reply 登录回执
     */
    public void initLoginReply(SocketLoginFeedbackReply reply) {
        registerMessageHandler();
        /* 初始化黑板以及指针 */
        mBroadData = reply.getBoard();
        // Position in mBroadData of the page the presenter draws when it initializes; it is read
        // later by initDrawData.
        index = reply.getCurBoard();
        boardColor = reply.getBoardColor();
        // Tells the presenter to clear the canvas and redraw from the new state; this is skipped
        // if no presenter has registered yet.
        if (mSocketCallback != null) mSocketCallback.onSucceed(REFRESH_MODULE,null);
    }

    public int getIndex() {
        return index;
    }

    public int getBoardColor() {
        return boardColor;
    }
    public void setSocketCallback(IContract.SocketCallback mSocketCallback) {
        this.mSocketCallback = mSocketCallback;
    }

    /** 接收 socket 消息 */
    public void registerMessageHandler(){
        // Registered with this instance as the key; each action code is paired with the payload
        // class the socket layer uses for that message.
        SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String action, @NonNull Object obj) {
                receiveHandleResult(action,obj);
            }
        }).addAction("208", SocketPreLoadingReply.class)
        .addAction("209",BlackBroadPickInform.class)
        .addAction("1002173",BlackBoardColorSelectInform.class);
    }

    public void receiveHandleResult(String action, Object obj) {
        if ("208".equals(action)) {
            // The payload's string form is parsed as a JSON array. A fresh queue is built for
            // every 208 message, replacing the previous reference, and the presenter drains it
            // with poll.
            List<BlackBroadDrawInform> informList = new Gson().fromJson(obj.toString(),new TypeToken<List<BlackBroadDrawInform>>() {}.getType());
            drawBoardQueue = new LinkedBlockingDeque<>();
            for (BlackBroadDrawInform inform : informList) {
                drawBoardQueue.add(inform);
            }

            /* 黑板数据放入队列后交给回调 */
            if (mSocketCallback != null) mSocketCallback.onSucceed(action,drawBoardQueue);

        } else if ("209".equals(action)) {
            //换页回执
            List<BlackBroadPickInform> broadPickInforms = new Gson().fromJson(obj.toString()
                    , new TypeToken<List<BlackBroadPickInform>>() {}.getType());

            // The page-switch list goes to the presenter first. The main layout is then told to
            // show the blackboard whether or not a callback was set.
            if (mSocketCallback != null) mSocketCallback.onSucceed(action,broadPickInforms);

            //通知显示黑板
            IMainLayoutService mainLayoutService = (IMainLayoutService) ARouter.getInstance().build("/main/MainLayoutService").navigation();
            mainLayoutService.switchFragment(OnlineClassShowType.BLACKBOARD,false);
        } else if ("1002173".equals(action)) {
            // 黑板背景色
            BlackBoardColorSelectInform inform = GsonUtils.jsonToObject(GsonUtils2.toJson(obj),BlackBoardColorSelectInform.class);
            if (inform != null && mSocketCallback != null) mSocketCallback.onSucceed(action,inform.getIndex());
        }
    }

    /** 注销消息 */
    public void unRegisterMessage(){
        SocketManager.unRegister(this);
    }

    /* 注销单例 */
    public void unRegisterModule() {
        // Clears only the static reference. The old instance keeps its fields and its socket
        // registration, and the next getInstance creates an empty manager.
        if (mInstance != null) mInstance = null;

    }
}
