/*
 * Application delegate that Tinker runs in place of the real application, and it does all the
 * startup work. onBaseContextAttached installs MultiDex and Tinker support first. onCreate then
 * sets the RxJava error handler, starts the IM service and its keep-alive, and configures Bugly,
 * Fresco, Weibo, Umeng, log collection and toasts. initPush runs last and registers one vendor
 * push channel chosen from the device brand.
 */
package com.fenvilin.letalk;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.welnora.channel.ApkChannelHelper;
import com.meltavel.audio.AudioHelper;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.fenvilin.letalk.imservice.daemon.DaemonManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.BuglyUpgradeStrategy;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.List;

public class LeTalkApplicationLike extends DefaultApplicationLike {

    private static final String TAG = "LeTalkApplicationLike";

    /**
     * oppo推送的call back信息
     */
    private PushCallback oppoPushCallBack = new PushCallback() {
        // Every oppo push callback is empty, so registration, alias, tag, account and status
        // replies are received and ignored.
        @Override
        public void onRegister(int code, String registerID) {
        }

        @Override
        public void onSetPushTime(int code, String message) {
        }

        @Override
        public void onGetAliases(int code, List<SubscribeResult> aliases) {
        }

        @Override
        public void onSetAliases(int code, List<SubscribeResult> aliases) {
        }

        @Override
        public void onUnsetAliases(int code, List<SubscribeResult> aliases) {
        }

        @Override
        public void onGetTags(int code, List<SubscribeResult> tags) {
        }

        @Override
        public void onSetTags(int code, List<SubscribeResult> tags) {
        }

        @Override
        public void onUnsetTags(int code, List<SubscribeResult> tags) {
        }

        @Override
        public void onGetUserAccounts(int code, List<SubscribeResult> accounts) {
        }

        @Override
        public void onUnRegister(int code) {
        }

        @Override
        public void onGetPushStatus(int code, int status) {
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {

        }

        @Override
        public void onSetUserAccounts(int code, List<SubscribeResult> accounts) {

        }

        @Override
        public void onUnsetUserAccounts(int code, List<SubscribeResult> accounts) {

        }
    };

    /**
     * Tinker builds this object and passes its load flags, start times and result intent, which go
     * to the base class unchanged.
     */
    public LeTalkApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    @Override
    public void onCreate() {
        // Runs after onBaseContextAttached, so MultiDex and Tinker are already installed when the
        // setup below loads its classes.
        super.onCreate();
        AudioHelper.getInstance();
        AudioHelper.initAudioHelper();
        // Debug output is enabled unconditionally, in every build and every process.
        Debugger.setDebug(true);

        // The RxJava handler is installed before the service and SDK setup that follows, so
        // undeliverable errors from that code already reach it.
        Debugger.d(TAG, "onCreate");
        // rxJava2的异常
        doRxJavaError();

        // 启动IM服务
        startIMService();
        // bugly配置
        initBUGLYConfig();
        // 三方图片加载器配置
        initFresco();
        // 微博配置
        initWBConfig();
        // 友盟统计
        initUMENGConfig();
        // 调试信息
        initDebuggerConfig();
        initLeakCanary();
        // 显示toast统一性
        ToastUtils.init(getApplication());
        //自定义推送
        initPush();
    }



    /**
     * Picks one push channel. The isSupportPush check runs before any brand test, so it wins over the vivo
     * and huawei branches. An empty brand and unmatched brands both go to registerPush.
     */
    private void initPush() {
        String deviceBrand = Build.BRAND;
        Log.e("_OS_",deviceBrand);
        if(!TextUtils.isEmpty(deviceBrand)){
            // Lowercasing makes the contains checks case-insensitive, so a brand of VIVO or Vivo
            // still matches vivo.
            deviceBrand = deviceBrand.toLowerCase();
            // isSupportPush asks the oppo SDK whether this device supports its push, independent
            // of the brand string.
            if(PushManager.isSupportPush(getApplication())){
                PushManager.getInstance().register(getApplication(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", oppoPushCallBack);
            }else if(deviceBrand.contains("vivo")){
                // initialize is called before turnOnPush, and the result arrives later through
                // onStateChanged, not as a return value.
                PushClient.getInstance(getApplication()).initialize();
                PushClient.getInstance(getApplication()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // State 0 means success. Only 101 falls back to registerPush, and other failures
                        // are just logged.
                        if(state !=0){
                            Log.e("VIVO_PUSH","打开push异常["+state+"]");
                            if(state == 101){
                                MiPushClient.registerPush(getApplication(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");

                            }
                        }else{
                            Log.e("VIVO_PUSH","打开push成功");
                        }
                    }
                });
            }else if(deviceBrand.contains("huawei")){
                //  todo 华为
                MiPushClient.registerPush(getApplication(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
            }else{
                MiPushClient.registerPush(getApplication(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
            }
        }else{
            MiPushClient.registerPush(getApplication(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
        }
    }

    /**
     * Tinker calls this before onCreate. MultiDex.install must come first so classes in secondary
     * dex files can load, and Beta.installTinker then hooks Tinker into Bugly's upgrade and patch
     * handling.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        Debugger.d(TAG, "onBaseContextAttached");

        MultiDex.install(base);

        Beta.installTinker(this);
    }

    /**
     * Registers the activity tracker, initialises IMProxy with a null second argument and the
     * DaemonManager keep-alive for IMService, then starts the service.
     */
    private void startIMService() {
        ActivityTracker.registerLifecycle(getApplication());
        IMProxy.getInstance().initialize(getApplication(), null);
        DaemonManager.initialize(getApplication(), IMService.class, 360000);
        // startService can throw, for example IllegalStateException when Android refuses a start
        // from the background. The failure is logged and onCreate continues.
        try {
            Intent intent = new Intent(getApplication(), IMService.class);
            getApplication().startService(intent);
        } catch (Exception e) {
            Debugger.e(TAG, "onCreate, Exception " + e.getMessage());
        }
    }

    /**
     * An UndeliverableException is first replaced by its cause. IOException and InterruptedException are dropped.
     * NullPointerException, IllegalArgumentException and IllegalStateException go to the thread's
     * uncaught handler, and anything else is only logged.
     */
    private void doRxJavaError() {
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                // RxJavaPlugins hands the error through this raw Consumer as an Object, so it is
                // cast back to Throwable.
                Throwable e = (Throwable) throwable;
                // UndeliverableException wraps the real error, so after unwrapping, an
                // UndeliverableException holding an IOException is dropped like a plain one.
                if (e instanceof UndeliverableException) {
                    e = e.getCause();
                }
                if (e instanceof IOException || e instanceof InterruptedException) {
                    // 网络错误的异常
                    return;
                }
                if (e instanceof NullPointerException
                        || e instanceof IllegalArgumentException) {
                    // Handing the error to the thread's uncaught handler treats it as a crash, and
                    // on Android the default handler ends the process.
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                } else if (e instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                } else {
                    Debugger.e(TAG, "Exception = " + e.getMessage());
                }
            }
        });
    }

    private void initBUGLYConfig() {
        // The upgrade strategy is set up before Bugly.init so it is in place when Bugly starts.
        BuglyUpgradeStrategy.configure();

        // The channel comes from the same ApkChannelHelper call that initUMENGConfig uses, so both
        // services report the same channel.
        CrashReport.setAppChannel(getApplication(), ApkChannelHelper.getChannel(getApplication()));
        CrashReport.setIsDevelopmentDevice(getApplication(), false);
        String packageName = getApplication().getPackageName();
        String processName = StringUtils.getProcessName(android.os.Process.myPid());
        BuglyStrategy strategy = new BuglyStrategy();
        // Crash reports upload only from the main process, that is, when the process name equals
        // the package name or is null. A process named com.fenvilin.letalk:push gives false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        String lastKnown = TinkerManager.getNewTinkerId();
        // The version is the Tinker id when that id is non-empty and starts with 2.9.1, otherwise
        // plain 2.9.1. An id of 2.9.1_p2 is kept, while an id of 3.0 or an empty id gives 2.9.1.
        strategy.setAppVersion(TextUtils.isEmpty(lastKnown) || !lastKnown.startsWith("2.9.1") ? "2.9.1" : lastKnown);
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);

    }

    private void initWBConfig() {

        // Registers the Weibo SDK with the app key and the OAuth redirect URL it will use for
        // login.
        AuthInfo authInfo = new AuthInfo(getApplication(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        WbSdk.install(getApplication(), authInfo);

    }

    private void initUMENGConfig() {
        String channel = ApkChannelHelper.getChannel(getApplication());
        // Umeng statistics start in the normal scenario type, tagged with the APK channel.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplication(), "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL, false);
        MobclickAgent.startWithConfigure(config);

    }

    private void initDebuggerConfig() {
        // The process name is looked up by pid because this delegate runs once in each of the
        // app's processes.
        String processName = StringUtils.getProcessName(android.os.Process.myPid());

        // Log collection starts only in the process named com.fenvilin.letalk. Other processes of
        // the app skip it.
        if ("com.fenvilin.letalk".equals(processName)) {
            // 调试信息
            DebuggerManager.getDefault().init(getApplication(), 1);
            DebuggerManager.getDefault().startLogs();
        }
    }

    private void initFresco() {
        // Downsampling lets Fresco decode images smaller than their full size when a resize is
        // requested, which cuts decoded bitmap memory.
        ImagePipelineConfig config =
                ImagePipelineConfig.newBuilder(getApplication())
                        .setDownsampleEnabled(true)
                        .build();

        Fresco.initialize(getApplication(), config);
    }

    private void initLeakCanary() {
    }
}
