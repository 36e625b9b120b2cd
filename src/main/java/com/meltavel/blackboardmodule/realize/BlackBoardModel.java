/*
 * Adapts BlackBoardManager to the presenter's model contract. It hands the presenter's socket
 * callback to the manager and reads the session's pages, current page index and background colour
 * from that same singleton.
 */
package com.meltavel.blackboardmodule.realize;

import com.meltavel.mobilemiddle.mvp.BaseModel;
import com.meltavel.mobilemiddle.mvp.IContract;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;

import java.util.List;

public class BlackBoardModel extends BaseModel implements IBlackBoardControl.IModel {

    @Override
    public void registerMessageHandler(IContract.SocketCallback socketCallback) {
        // Replaces any callback set before, so only the most recently registered presenter
        // receives socket results.
        BlackBoardManager.getInstance().setSocketCallback(socketCallback);
    }

    @Override
    public List<List<BlackBroadDrawData>> getInitializationBoardData() {
        return BlackBoardManager.getInstance().getBlackBroadDrawData();
    }

    @Override
    public int getIndex() {
        return BlackBoardManager.getInstance().getIndex();
    }

    @Override
    public int getBoardColor() {
        return BlackBoardManager.getInstance().getBoardColor();
    }
}
