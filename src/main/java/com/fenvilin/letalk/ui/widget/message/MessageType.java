package com.fenvilin.letalk.ui.widget.message;

/**
 * MessageType enum object.
 * 定义聊天消息类型。
 */
public enum MessageType {

    /**
     * 无效的消息类型
     */
    MESSAGE_TYPE_INVALID,

    /**
     * 自己发出的无效类型的消息
     */
    MESSAGE_TYPE_INVALID_MINE,

    /**
     * 自己收到的无效类型消息
     */
    MESSAGE_TYPE_INVALID_OTHER,

    /**
     * 自己的文本消息（也包括表情）
     */
    MESSAGE_TYPE_MINE_TEXT,

    /**
     * 自己的GIF消息（表情余文本分离）
     */
    MESSAGE_TYPE_MINE_GIF,

    /**
     * 自己的图片消息
     */
    MESSAGE_TYPE_MINE_IMAGE,

    /**
     * 自己表情和图片消息（表情余文本分离）
     */
    MESSAGE_TYPE_MINE_GIF_IMAGE,

    /**
     * 自己发出的语言消息
     */
    MESSAGE_TYPE_MINE_AUDIO,

    /**
     * 他人发出的文本消息
     */
    MESSAGE_TYPE_OTHER_TEXT,

    /**
     * 他人发出的GIF消息（表情余文本分离）
     */
    MESSAGE_TYPE_OTHER_GIF,

    /**
     * 他人发出的图片消息
     */
    MESSAGE_TYPE_OTHER_IMAGE,

    /**
     * 他人发出的表情和图片消息（表情余文本分离）
     */
    MESSAGE_TYPE_OTHER_GIF_IMAGE,

    /**
     * 他人发出的语言消息
     */
    MESSAGE_TYPE_OTHER_AUDIO,

    /**
     * 时间民标题索引，一般主要用于在消息前添加一条时间的索引
     */
    MESSAGE_TYPE_TIME_TITLE,
    /**
     * 自己共享或者收到的好友名片类型
     */
    MESSAGE_TYPE_MINE_FRIEND,

    /**
     * 他人共享或者发出的名片类型
     */
    MESSAGE_TYPE_OTHER_FRIEND,

    /**
     * 非对方好友消息:未加好友
     */
    MESSAGE_TYPE_NOT_FRIEND,

    /**
     * 提示消息
     */
    MESSAGE_TYPE_TIP,

    /**
     * 我@了别人的消息
     */
    MESSAGE_TYPE_MINE_AT,
    /**
     * 别人@了我的消息
     */
    MESSAGE_TYPE_OTHER_AT,

    /**
     * 自己分享课程的消息
     */
    MESSAGE_TYPE_MINE_SHARE_COURSE,
    /**
     * 其它分享课程的消息
     */
    MESSAGE_TYPE_OTHER_SHARE_COURSE,

    /**
     * 群邀请消息
     */
    MESSAGE_TYPE_GROUP_INVITE,
    /**
     * 自己分享群公告消息
     */
    MESSAGE_TYPE_MINE_NOTICE,
    /**
     * 别人分享群公告消息
     */
    MESSAGE_TYPE_OTHER_NOTICE,
    /**
     * 自己分享云盘文件的消息
     */
    MESSAGE_TYPE_MINE_ANNEX,
    /**
     * 其它分享云盘文件的消息
     */
    MESSAGE_TYPE_OTHER_ANNEX,

    /**
     * 自己分享購物车消息
     */
    MESSAGE_TYPE_MINE_SHARE_GOODS,
    /**
     * 别人分享購物车消息
     */
    MESSAGE_TYPE_OTHER_SHARE_GOODS,

    /**
     * 自己分享其它东西的消息
     */
    MESSAGE_TYPE_MINE_SHARE_OTHER,
    /**
     * 别人分享其它东西的消息
     */
    MESSAGE_TYPE_OTHER_SHARE_OTHER,
    /**
     *名片类型分享
     */
    MESSAGE_TYPE_MINE_SHARE_CARD,
    /**
     * 名片类型被分享
     */
    MESSAGE_TYPE_OTHER_SHARE_CARD,
    /**
     *验证消息
     */
    MESSAGE_TYPE_VERIFY_MEMBER,
    /**
     * 自己发出视频消息
     */
    MESSAGE_TYPE_MINE_VIDEO,
    /**
     * 他人发出视频消息
     */
    MESSAGE_TYPE_OTHER_VIDEO,
    /**
     * 消息撤回
     */
    MESSAGE_RECALL,
    /**
     * 申请加群
     */
    MESSAGE_TYPE_APPLY_JOIN_GROUP,
    /**
     * 自己的提醒
     */
    MESSAGE_TYPE_REMIND_MIME,
    /**
     * 他人提醒
     */
    MESSAGE_TYPE_REMIND_OTHER
}
