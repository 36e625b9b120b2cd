/*
 * Turns blackboard session state and socket events into calls on the view. On the first canvas
 * load it draws the strokes of the current page. A REFRESH_MODULE event clears the canvas, redraws
 * and reapplies the colour. Batches of draw events, page switches and colour changes arrive
 * through the callback it installs in the manager. Every path draws only strokes with userId 0,
 * and it touches the view only when checkDetached() returns true.
 */
package com.meltavel.blackboardmodule.realize;

import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.mvp.BasePresenter;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadData;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.response.BlackBroadPickInform;

import java.util.List;
import java.util.concurrent.BlockingQueue;

public class BlackBoardPresenter extends BasePresenter<IBlackBoardControl.IView,IBlackBoardControl.IModel>
        implements IBlackBoardControl.IPresenter {

    @Override
    protected IBlackBoardControl.IModel createModel() {
        return new BlackBoardModel();
    }

    @Override
    public void initDrawData() {
        // Requires the login data to be loaded already and the stored index to lie within the page
        // list; otherwise the lookup fails with an exception.
        List<BlackBroadDrawData> dataList = getModel().getInitializationBoardData().get(getModel().getIndex());
        for (BlackBroadDrawData drawData : dataList) {
            BlackBroadData broadData = drawData.getP();
            // Skips entries without stroke detail and entries from any user other than 0.
            if (broadData.getDetail() != null && broadData.getUserId() == 0) {
                drawDrawBaseData(broadData.getDetail(),broadData.getUserId(),broadData.isOld());
            }
        }
    }

    @Override
    public void initBoardColor() {
        if (checkDetached()) getView().changeBlackBoardColor(getModel().getBoardColor());
    }

    @Override
    public void registerMessageHandler() {
        // Dispatches on the same action strings the manager sends. The casts rely on the manager's
        // payload types: a queue for 208, a list for 209 and an Integer for 1002173.
        getModel().registerMessageHandler(new IContract.SocketCallback() {
            @Override
            public void onSucceed(String action, Object obj) {
                if (BlackBoardManager.REFRESH_MODULE.equals(action)) {
                    refreshView();
                } else if ("208".equals(action)) {
                    onReceiveDrawData((BlockingQueue<BlackBroadDrawInform>) obj);
                } else if ("209".equals(action)) {
                    onPickBlackBoard((List<BlackBroadPickInform>) obj);
                } else if ("1002173".equals(action)) {
                    onChangeBlackBoardColor((Integer) obj);
                }
            }
        });
    }

    @Override
    public void onReceiveDrawData(BlockingQueue<BlackBroadDrawInform> drawBoardQueue) {
        if (!checkDetached()) {return;}
        BlackBroadDrawInform inform;
        // poll empties the queue as it goes, so each batch is applied once. Events run in arrival
        // order, so a clear wipes any strokes drawn earlier in the same batch.
        while ((inform = drawBoardQueue.poll()) != null) {
            if (inform.getUserId() == 0) {
                if (!inform.isClear()) {
                    //绘制画笔
                    drawDrawBaseData(inform.getDetail(),inform.getUserId(),inform.isOld());
                } else {
                    //清空画布
                    getView().clearCanvas();
                }
            }
        }
    }

    @Override
    public void onPickBlackBoard(List<BlackBroadPickInform> broadPickInforms) {
        if (!checkDetached()) {return;}

            //每次更换页先清空重绘
        getView().clearCanvas();
        for (BlackBroadPickInform inform : broadPickInforms) {
            if (inform.getDraw() != null && inform.getDraw().size() != 0) {
                //每一页黑板
                List<BlackBroadDrawData> drawData = inform.getDraw();
                if (drawData != null) {
                    for (BlackBroadDrawData broadDrawData : drawData) {
                        BlackBroadData broadData = broadDrawData.getP();
                        if (broadData.getDetail() != null && broadData.getUserId() == 0) {
                            //绘制画笔
                            drawDrawBaseData(broadData.getDetail(),broadData.getUserId(),broadData.isOld());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onChangeBlackBoardColor(int boardColor) {
        if (checkDetached()) getView().changeBlackBoardColor(boardColor);
    }

    /**
     * 绘制画笔
     * @param detail    画笔数据
     * @param userId    用户ID
     */
    @Override
    public void drawDrawBaseData(DrawBaseModel detail, long userId, boolean isHistory) {
        // The userId and history flag are passed through unchanged to the view's stroke
        // conversion.
        if (checkDetached()) getView().drawDrawBaseData(detail,userId,isHistory);
    }

    /**
     *  刷新
     */
    @Override
    public void refreshView() {
        // Clears before redrawing so strokes from the previous state do not stay on screen, then
        // reapplies the stored background colour.
        if (checkDetached()) {
            getView().clearCanvas();
            initDrawData();
            initBoardColor();
            onChangeBlackBoardColor(BlackBoardManager.getInstance().getBoardColor());
        }
    }
}
