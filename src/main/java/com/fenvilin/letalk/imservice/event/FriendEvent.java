/*
 * Mutable event with two public fields: an action from FriendAction and an untyped data object.
 */
package com.fenvilin.letalk.imservice.event;

/**
 * 好友变化事件
 */
public class FriendEvent {

    public enum FriendAction {

        /**
         * 数据完成
         */
        FRIEND_INFO_OK,
        /**
         * 好友信息更新
         */
        FRIEND_INFO_UPDATE,
        /**
         * 添加新好友-成功
         */
        ADD_NEW_FRIEND_SUCCESS,
        /**
         * 添加新好友-失败
         */
        ADD_NEW_FRIEND_FAILURE,
        /**
         * 确认新加好友成功
         */
        CONFIRM_NEW_FRIEND_SUCCESS,

        CONFIRM_NEW_FRIEND_FAILURE,
        /**
         * 删除好友 成功
         */
        DEL_FRIEND_SUCCESS,
        /**
         * 删除好友 失败
         */
        DEL_FRIEND_FAILURE,

        /**
         * 好友备注名修改成功
         */
        REMARK_SUCCESS,

        /**
         * 好友备注名修改失败
         */
        REMARK_FAILURE,

        /**
         * 更新好友备注名超时
         */
        REMARK_TIMEOUT,;
    }

    /**
     * Typed as Object, so receivers must cast to whatever the sender put here for the given
     * action; nothing in this class ties a type to an action.
     */
    public Object data;

    public FriendAction action;


}
