package com.meltavel.mobilemiddle.router.blackboard;

import com.meltavel.mobilemiddle.router.BaseService;
import com.meltavel.mobilemiddle.socket.socketdata.blackboard.bean.BlackBroadDrawData;

import java.util.List;

/**
 * Description: 黑板模块对外暴露的Service
 */
public interface IBlackBoardService extends BaseService {

    /**
     * 注册消息
     */
    void registerMessageHandler();

    /**
     * 处理结果接收
     * @param type 消息类型
     * @param data 消息主体
     */
    void receiveHandleResult(String type, Object data);

    /**
     * 解注册消息
     */
    void unRegisterMessage();

    /**
     * 获取当前draw data 数据
     *
     * @return List<List<BlackBroadDrawData>>
     */
    List<List<BlackBroadDrawData>> getBlackBroadDrawData();


    /**
     * 获取当前索引
     * @return
     */
    int getIndex();
}
