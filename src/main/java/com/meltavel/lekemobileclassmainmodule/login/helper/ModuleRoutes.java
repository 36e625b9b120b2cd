/*
 * Registers a fixed list of module services with ARouter by path, without generated route classes.
 * register builds one ModuleRoutes per path and class and adds it as a route group. When ARouter
 * loads that group, loadInto puts a single PROVIDER entry for the path into the atlas.
 */
package com.meltavel.lekemobileclassmainmodule.login.helper;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.meltavel.blackboardmodule.exportmanager.BlackBoardService;
import com.meltavel.courseware.CoursewareService;
import com.meltavel.courseware.TextbookService;
import com.meltavel.discussionarea.exportmanager.DiscussionAreaService;
import com.meltavel.lekemobileclassmainmodule.main.MainLayoutService;
import com.meltavel.media.business.MediaService;
import com.meltavel.mobilemiddle.user.UserService;

import java.util.Map;

/**
 * The route table of the class modules' @Route services, the one ARouter's annotation processor
 * would generate (no processor runs in this build), handed to ARouter as dynamic route groups:
 * one group per service, named by the first segment of its path.
 */
final class ModuleRoutes implements IRouteGroup {

    /**
     * Each path must have the form "/group/Name" with a second slash, because loadInto takes the
     * group from the text between the first two slashes.
     */
    static void register() {
        ARouter router = ARouter.getInstance();
        router.addRouteGroup(new ModuleRoutes("/main/MainLayoutService", MainLayoutService.class));
        router.addRouteGroup(new ModuleRoutes("/courseware/CoursewareService", CoursewareService.class));
        router.addRouteGroup(new ModuleRoutes("/textbook/TextbookService", TextbookService.class));
        router.addRouteGroup(new ModuleRoutes("/blackboard/BlackBoardService", BlackBoardService.class));
        router.addRouteGroup(new ModuleRoutes("/media/MediaService", MediaService.class));
        router.addRouteGroup(new ModuleRoutes("/discussion/DiscussionAreaService", DiscussionAreaService.class));
        router.addRouteGroup(new ModuleRoutes("/user/UserService", UserService.class));
    }

    /**
     * The full route path, used both as the atlas key and to derive the group.
     */
    private final String mPath;
    private final Class<?> mService;

    private ModuleRoutes(String path, Class<?> service) {
        mPath = path;
        mService = service;
    }

    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Example: "/courseware/CoursewareService" has its second slash at index 11, so the group
        // is "courseware". A path without a second slash gets -1 here, and substring then throws.
        String group = mPath.substring(1, mPath.indexOf('/', 1));
        // As a PROVIDER entry, the class is served by ARouter as a service instance rather than
        // started as a page; no parameter types are attached.
        atlas.put(mPath, RouteMeta.build(RouteType.PROVIDER, mService, mPath, group, null, -1, Integer.MIN_VALUE));
    }
}
