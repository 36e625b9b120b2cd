/*
 * Collects the string codes that name websocket message types, grouped under Message, with
 * media-related codes nested in Message.Media. Client request codes are 0 and 2 and server reply
 * codes run from 100 to 112. Pushes run from 200 upward, including seven-digit codes. The login
 * and chat groups line up by hundreds, 0/100/200 and 2/102/202.
 */
package com.meltavel.mobilemiddle.socket;

/**
 * Every code is a static final String set from a literal, so it is a compile-time constant that
 * the compiler copies into each class using it, and a changed value only takes effect once those
 * classes are rebuilt. Codes must be compared with equals or used as String switch labels, not
 * with ==, which checks identity. All thirty values are distinct, and a duplicate would make two
 * types indistinguishable. Media codes such as 207 and 270 fall inside the same numeric range as
 * Message codes, so the nesting groups names only.
 */
public final class SocketType {
    /**
     * 连接信息类型
     */
    public static final class Message{
        /**客户端登录请求*/
        public static final String CLIENT_LOGIN = "0";
        /**客户端同步聊天信息*/
        public static final String CLIENT_SYSN_CHAT = "2";
        /**服务端返回登录验证结果*/
        public static final String SERVER_LOGIN_REPLY = "100";
        /**服务端返回同步聊天信息*/
        public static final String SERVER_SYSN_CHAT_REPLY = "102";
        /**服务端返回预登录验证(发送登录消息前,内部可用不通知应用层)*/
        public static final String SERVER_PRE_LOGIN_REPLY = "112";
        /**服务端推送设备登录通知*/
        public static final String SERVER_LOGIN_INFORM = "200";
        /**服务端推送设备登出通知*/
        public static final String SERVER_LOGOUT_INFORM = "201";
        /**服务端推送同步聊天信息*/
        public static final String SERVER_SYSN_SYSN_CHAT_INFORM = "202";


        /**服务端推送语音状态通知*/
        public static final String SERVER_TALKING_STATUS_INFORM = "205";
        /**服务端黑板推送绘图通知*/
        public static final String SERVER_DRAW_BOARD_INFORM = "208";
        /**服务端黑板推送点选通知*/
        public static final String SERVER_PICK_BOARD_INFORM = "209";
        /**服务推送预登出通知(发送登出消息前,内部可用不通知应用层)*/
        public static final String SERVER_PRE_LOGOUT_INFORM = "213";
        /**服务端推送聊天许可状态*/
        public static final String SERVER_CHAT_PERMIT_INFORM = "232";
        /**服务端推送课件筛聊状态*/
        public static final String SERVER_COURSEWARE_STATUS_INFORM = "240";
        /**服务端推送课件翻页状态*/
        public static final String SERVER_TURNING_PAGE_INFORM = "241";
        /**服务端推送课件绘图*/
        public static final String SERVER_DRAW_COURSEWAR_INFORM = "242";
        /**服务端推送举手状态*/
        public static final String SERVER_RAISEHAND_STATUS_INFORM = "250";


        /**服务端推送多媒体区翻页消息*/
        public static final String SERVER_TURNING_TEXTBOOK_INFORM = "1002175";
        /**服务端推送画笔颜色选择消息*/
        public static final String SERVER_BOARDCOLOR_SELECT_INFORM = "1002173";
        /**服务端推送多媒体教材开关状态消息*/
        public static final String SERVER_TEXTBOOK_STATUS_INFORM = "1002174";
        /**服务端，反馈漫游状态消息*/
        public static final String SERVER_ROLL_COURSEWARE_STUDENT_SWITCH_INFORM = "1012545";

        /**服务端推送翻页和绘制多媒体教材消息*/
        public static final String SERVER_DRAW_TEXTBOOK_INFORM = "1002176";


        /**服务端，学生字符限制消息*/
        public static final String SERVER_STU_CHAT_FORBIDDEN_INFORM = "1002619";

        /**
         * 服务端推送的多媒体相关信息类型
         * */
        public static class Media{
            /**服务端推送视频地址通知*/
            public static final String SERVER_AUDIO_STATUS_INFORM = "207";
            /**服务端推送多媒体更新消息*/
            public static final String SERVER_TURNING_MULTIMEDIA_INFORM = "270";
            /**服务端推送多媒体调整消息*/
            public static final String SERVER_ADJUST_MULTIMEDIA_INFORM = "271";
            /**服务端推送多媒体多媒体状态消息*/
            public static final String SERVER_MULTIMEDIA_STATUS_INFORM = "272";
            /**服务端推送开启多媒体消息new*/
            public static final String SERVER_OPEN_MULTIMEDIA_INFORM = "273";
            /**服务端推送多媒体自由转发
             *
             *  多媒体区开关
             * 改变多媒体区的开关状态： auth 为开启或关闭
             * */
            public static final String SERVER_MULTI_MEDIA_FREE_TURN_INFORM = "1002612";

            /**服务端推送多媒体耳机和声控状态
             * 耳机 和 声控的监听
             * 根据 action来 区别是那个控件
             * 根据 status 来 控制开启或 关闭
             * */
            public static final String SERVER_EARPHONE_SOUND_CONTROL_INFORM = "1002632";

        }

    }
}
