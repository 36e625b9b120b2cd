/*
 * Hands the login results on to each feature module and sets up the app-wide tools they rely on.
 * initFrontClass runs first: it starts the router, preferences, toasts, HTTP and a crash handler,
 * then stores the class-entry data in the user service. The socket replies arrive next through
 * setPreLoginData and setLoginReply. initModule and destroyModule then visit the fixed list of
 * module routes in order. Every call that reads or writes user data looks the user service up
 * again by route, so the router must be initialised before any of them runs.
 */
package com.meltavel.lekemobileclassmainmodule.login.helper;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenvilin.letalk.http.ServerConfig;
import com.meltavel.base.http.HttpClient;
import com.meltavel.base.http.HttpManager;
import com.meltavel.mobilemiddle.http.interceptor.HttpLoger;
import com.meltavel.mobilemiddle.http.interceptor.TicketInterceptor;
import com.meltavel.mobilemiddle.router.BaseService;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;
import com.meltavel.mobilemiddle.user.UserService;
import com.meltavel.mobilemiddle.utils.SharedPreferenceUtil;
import com.meltavel.util.CrashReporter;
import com.meltavel.util.Logger;
import com.meltavel.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 登录后，流转到各模块的数据初始化
 */

public class LoginEachModule {

    /**
     * Route paths visited in insertion order by initModule and destroyModule, so each module is
     * set up and torn down in the same order.
     */
    private List<String> mModuleList = new ArrayList<>();

    /**
     * Static rather than per instance, so a new LoginEachModule cannot install a second handler on
     * top of the first.
     */
    private static boolean sExceptionHandlerInstalled;

    /**
     * Builds the six route paths; "/user/UserService" is also looked up directly by the setter
     * methods below.
     */
    public LoginEachModule(){
        mModuleList.add("/courseware/CoursewareService");
        mModuleList.add("/textbook/TextbookService");
        mModuleList.add("/blackboard/BlackBoardService");
        mModuleList.add("/media/MediaService");
        mModuleList.add("/discussion/DiscussionAreaService");
        mModuleList.add("/user/UserService");
    }

    /** 初始化工具并设置进入课堂的数据 */
    public void initFrontClass(Context context, LoginEnterClassData enterClassData){
        //初始化Router
        ARouter.init((Application) context.getApplicationContext());
        // Registers routes right after the router starts, before anything below looks a service up
        // by path.
        ModuleRoutes.register();
        //shared
        SharedPreferenceUtil.init(context);

        ToastUtils.init((Application) context.getApplicationContext());
        //http
        HttpManager.init(new HttpClient.Builder("https://api.edu.example/api/w/")
                .addInterceptor(new TicketInterceptor())
                .addInterceptor(ServerConfig.INTERCEPTOR)
                .logger(new HttpLoger()));
        // Installed only after the HTTP and toast setup, and before setEnterClassData, so a crash
        // while storing the data is still saved.
        initExceptionHandler(context.getApplicationContext());

        // Runs last because it looks up the user service by route, which needs the router set up
        // above.
        setEnterClassData(enterClassData);
    }

    /**
     * Wraps the current default handler instead of replacing it. Each crash is saved and logged
     * first, and is then passed on to that handler.
     */
    private void initExceptionHandler(Context context) {
        // Guards against chaining: without it a second call would wrap this handler inside itself
        // and save every crash twice.
        if (sExceptionHandlerInstalled) {
            return;
        }
        sExceptionHandlerInstalled = true;
        // Caught once at install time; the wrapper below forwards to this instance, not to any
        // handler set later.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Saves the crash with the application's base context, which stays usable after
                // any activity has gone.
                CrashReporter.saveCrash(((Application) context.getApplicationContext()).getBaseContext(), e);
                Logger.error("学生端程序异常崩溃日志"+e.getLocalizedMessage());

                //FinalizerWatchdogDaemon的超时异常不交给默认处理
                if(!t.getName().equals("FinalizerWatchdogDaemon") || !(e instanceof TimeoutException)){
                    // Skipped only when both conditions hold: a TimeoutException on the finalizer
                    // watchdog thread is logged and saved but not passed on. Any other thread or
                    // exception still reaches the previous handler.
                    uncaughtExceptionHandler.uncaughtException(t, e);
                }

            }
        });
    }

    /** 课堂流转的数据 */
    private void setEnterClassData(LoginEnterClassData enterClassData){
        // Cast to the concrete UserService, so the registered service must be that class or the
        // cast throws.
        UserService userService = (UserService) ARouterService.getService(
                "/user/UserService");
        userService.setLessonData(enterClassData);
    }

    /** socket预加载数据 */
    public void setPreLoginData(Object reply){
        // The caller must pass a SocketPreLoadingReply; any other type throws ClassCastException
        // here.
        SocketPreLoadingReply preLoadingReply = (SocketPreLoadingReply) reply;
        UserService userService = (UserService) ARouterService.getService(
                "/user/UserService");
        userService.setPreLoginData(preLoadingReply);
    }

    /** socket登录后的数据 */
    public void setLoginReply(Object reply){
        // Same rule for SocketLoginFeedbackReply.
        SocketLoginFeedbackReply socketLoginFeedbackReply = (SocketLoginFeedbackReply) reply;
        UserService userService = (UserService) ARouterService.getService(
                "/user/UserService");
        userService.setLoginReply(socketLoginFeedbackReply);
    }

    /** 初始化各模块 */
    public void initModule(Object reply){
        // The cast happens before the loop, so a wrong reply type stops it before any module is
        // touched.
        SocketLoginFeedbackReply socketLoginFeedbackReply = (SocketLoginFeedbackReply) reply;
        for(String path : mModuleList){
            // Routes whose service is missing or is not a BaseService are skipped quietly; the
            // lookup is then repeated to get the instance.
            if(ARouterService.getService(path) instanceof BaseService){
                BaseService baseService = (BaseService) ARouterService.getService(path);
                baseService.initModule(socketLoginFeedbackReply);
            }
        }
    }

    /** 销毁各模块 */
    public void destroyModule(){
        // Mirrors initModule: the same paths in the same order, and non-BaseService routes are
        // skipped.
        for(String path : mModuleList){
            if(ARouterService.getService(path) instanceof BaseService){
                BaseService baseService = (BaseService) ARouterService.getService(path);
                baseService.destroyModule();
            }
        }
    }

}
