/*
 * Defines the MVP contract for the blackboard screen. The view draws single strokes, switches the
 * background and clears the canvas. The presenter reacts to canvas load and to socket events. The
 * model exposes the manager's session state and accepts the socket callback.
 */
package com.meltavel.blackboardmodule.realize;

import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadPickInform;

import java.util.List;
import java.util.concurrent.BlockingQueue;

public interface IBlackBoardControl {
    interface IView extends IContract.IView {
        /**
         * myUserid and isHistory are forwarded to the stroke conversion together with the current
         * board size.
         */
        void drawDrawBaseData(DrawBaseModel drawBaseModel, long myUserid, boolean isHistory);
        void changeBlackBoardColor(int boardColor);
        void clearCanvas();
    }

    interface IPresenter extends IContract.IPresenter<IView> {
        void initDrawData();
        void initBoardColor();
        void registerMessageHandler();
        /**
         * Implementations drain the given queue, so the same queue cannot be replayed afterwards.
         */
        void onReceiveDrawData(BlockingQueue<BlackBroadDrawInform> drawBoardQueue);
        void onPickBlackBoard(List<BlackBroadPickInform> broadPickInforms);
        void onChangeBlackBoardColor(int boardColor);
        void drawDrawBaseData(DrawBaseModel detail, long userId, boolean isOld);
        void refreshView();
    }

    interface IModel extends IContract.IModel {
        /**
         * The callback is stored in the shared manager, so it replaces whatever callback was
         * registered earlier.
         */
        void registerMessageHandler(IContract.SocketCallback socketCallback);
        List<List<BlackBroadDrawData>> getInitializationBoardData();
        int getIndex();
        int getBoardColor();
    }
}
