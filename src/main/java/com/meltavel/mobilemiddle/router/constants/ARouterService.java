/*
 * Holds the ARouter paths of the module services and one generic lookup. Callers pass a path
 * constant to getService and receive the provider registered under it, cast to the type they
 * assign it to.
 */
package com.meltavel.mobilemiddle.router.constants;

import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Description: 模块提供的获取Service的接口,使用时建议作为静态工具类使用
 */
public class ARouterService {
    /**
     * 主布局服务
     */
    public static final String MAIN_LAYOUT_SERVICE = "/main/MainLayoutService";

    /**
     * 教材服务
     */
    public static final String TEXTBOOK_SERVICE = "/textbook/TextbookService";

    /**
     * 课件服务
     */
    public static final String COURSEWARE_SERVICE = "/courseware/CoursewareService";

    /**
     * 黑板服务
     */
    public static final String BLACK_BOARD_SERVICE = "/blackboard/BlackBoardService";

    /**
     * 音视频服务
     */
    public static final String MEDIA_SERVICE = "/media/MediaService";

    /**
     * 聊天室服务
     */
    public static final String DISCUSSION_AREA_SERVICE = "/discussion/DiscussionAreaService";

    /**
     * 用户管理服务
     */
    public static final String USER_SERVICE = "/user/UserService";

    /**
     * 获取需要的路由服务
     */
    public static <T> T getService(@NonNull String path) {
        // The cast is unchecked, so a T that does not match the provider fails with
        // ClassCastException where the result is assigned.
        return (T) ARouter.getInstance().build(path).navigation();
    }

}
