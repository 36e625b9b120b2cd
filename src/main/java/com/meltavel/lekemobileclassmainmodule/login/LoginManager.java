/*
 * Runs the sequence for entering a live class and keeps the socket session going.
 * setEnterClassParam stores the application context and starts an HTTP check. If entry is allowed,
 * a second HTTP call fetches the server address, the socket connects to it on port 80, and a
 * successful connect or reconnect sends a socket login request. Replies then arrive in
 * receiveHandleResult: a denied preload closes the socket, and a login reply is stored and opens
 * the main class screen. mConnectflag blocks a second address request while one is outstanding,
 * and every socket callback and both HTTP outcomes set it back to true.
 */
package com.meltavel.lekemobileclassmainmodule.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meltavel.toast.ToastUtils;
import com.meltavel.util.GsonUtils2;
import com.meltavel.base.http.Http;
import com.meltavel.base.http.HttpBaseResponse;
import com.meltavel.base.http.HttpEmptyRequest;
import com.meltavel.base.http.HttpManager;
import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.OnSocketConnectListener;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.lekemobileclassmainmodule.R;
import com.meltavel.lekemobileclassmainmodule.login.helper.LoginEachModule;
import com.meltavel.lekemobileclassmainmodule.login.http.HttpCheckEnterClassRequest;
import com.meltavel.lekemobileclassmainmodule.login.http.HttpCheckEnterClassResponse;
import com.meltavel.lekemobileclassmainmodule.login.http.HttpServiceIpResponse;
import com.meltavel.lekemobileclassmainmodule.login.http.IHttpLoginService;
import com.meltavel.lekemobileclassmainmodule.login.socket.ISocketLoginApi;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.meltavel.mobilemiddle.socket.socketdata.login.request.SocketPreLoadingRequest;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketServerPreLogoutInform;
import com.meltavel.mobilemiddle.user.ClassPersonsManager;

import event.bus.EventBus2;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

public class LoginManager {

    private static volatile LoginManager mInstance = null;
    private String mSocketIp;
    /**
     * Starts true; requestBalanceServer sets it to false before its HTTP call and returns early
     * while it stays false.
     */
    private boolean mConnectflag = true;
    private LoginEachModule mEachModule;
    /**
     * Application context set by setEnterClassParam. receiveHandleResult starts the main activity
     * from it, so setEnterClassParam must run before a login reply arrives.
     */
    private Context mContext;
    private Dialog mDialog;

    private OnSocketConnectListener mSocketConnectListener = new OnSocketConnectListener() {
        @Override
        public void onConnected(boolean isSuccessful) {
            mConnectflag = true;
            if (isSuccessful) {
                // A fresh connect sends the login request, passing false here and true from
                // onReConnected.
                toLogin(false);
            } else {
                ToastUtils.show(R.string.socket_connet_fail);
            }
        }

        @Override
        public void onReConnected(boolean succeed) {
            mConnectflag = true;
            if (succeed) {
                toLogin(true);
            } else {
                ToastUtils.show(R.string.socket_reconnet_fail);
                // A failed reconnect immediately retries with the same address, and an interrupted
                // link also starts a reconnect. These two paths keep retrying, while a closed
                // connection or an exception only shows a toast.
                reconnet();
            }
        }

        @Override
        public void onConnectClosed() {
            mConnectflag = true;
            ToastUtils.show(R.string.socket_connet_close);
        }

        @Override
        public void onConnectedInterrupt() {
            mConnectflag = true;
            ToastUtils.show(R.string.socket_connet_interrupt);
            reconnet();
        }

        @Override
        public void onConnectException(Throwable t) {
            mConnectflag = true;
            ToastUtils.show(R.string.socket_connet_exception);
        }
    };

    public static LoginManager getInstance() {
        // Double-checked locking; the volatile field makes a fully constructed instance visible to
        // other threads.
        if (mInstance == null) {
            synchronized (LoginManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginManager();
                }
            }
        }
        return mInstance;
    }

    public LoginManager() {
        mEachModule = new LoginEachModule();
        // Each construction registers the connect listener and the socket action handlers.
        initialize();
    }

    private void initialize() {
        SocketManager.init(this.mSocketConnectListener);
        registerMessageHandler();
    }

    /**
     * 设置进教室信息
     *
     * @param context instanceof activity
     * @param data    class data
     */
    public void setEnterClassParam(Context context, LoginEnterClassData data) {
        // Only the application context is kept, so the stored reference does not hold the
        // activity; the activity context itself is passed on to initFrontClass.
        mContext = context.getApplicationContext();
        mEachModule.initFrontClass(context, data);
        //请求Api检查是否能够进入教室
        checkEnterClass(data);
    }

    public void initModule(SocketLoginFeedbackReply loginData) {
        mEachModule.initModule(loginData);
    }

    public void destroyModule() {
        mEachModule.destroyModule();
    }

    /**
     * 注册Socket数据
     */
    private void registerMessageHandler() {
        // The three action codes are mapped to payload classes, and receiveHandleResult relies on
        // this mapping when it casts the 112 payload to SocketPreLoadingReply.
        SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String action, @NonNull Object obj) {
                receiveHandleResult(action, obj);
            }
        }).addAction("112", SocketPreLoadingReply.class)
                .addAction("213", SocketServerPreLogoutInform.class)
                .addAction("100", SocketLoginFeedbackReply.class);
    }


    /**
     * 接受socket返回值并处理
     *
     * @param action cmd
     * @param obj    socket数据
     */
    private void receiveHandleResult(String action, Object obj) {
        // Action 100 is the login reply. It resets the connect flag, hands the payload to the
        // modules, posts the integer 100 on the event bus and opens the main screen. Actions not
        // matched here, including the registered 213, have no effect in this method.
        if ("100".equals(action)) {
            mConnectflag = true;
            mEachModule.setLoginReply(obj);
            EventBus2.getDefault().post(Integer.parseInt("100"));

            Intent intent = new Intent(mContext, LekeMobileClassMainActivity.class);
            // NEW_TASK is required because mContext is an application context rather than an
            // activity. SINGLE_TOP reuses the main activity if it is already on top instead of
            // stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if ("112".equals(action)) {
            SocketPreLoadingReply response = (SocketPreLoadingReply) obj;
            if (!response.isDenied()) {
                mEachModule.setPreLoginData(obj);
            } else {//拒绝
                ToastUtils.show(R.string.login_enter_error);
                // A denied preload shows an error and closes the socket; no reconnect is started
                // from here.
                SocketManager.close();
            }
        }
    }

    /**
     * 检查用户是否能够进去教室
     *
     * @param data 参数
     */
    private void checkEnterClass(final LoginEnterClassData data) {
        HttpManager.http(this, IHttpLoginService.class,
                new HttpCheckEnterClassRequest(data.getLessonId()),
                new Http.OnOperationInterface<IHttpLoginService, HttpCheckEnterClassRequest, HttpCheckEnterClassResponse>() {
                    @NonNull
                    @Override
                    public Observable<HttpBaseResponse<HttpCheckEnterClassResponse>> request(@NonNull IHttpLoginService service, @NonNull HttpCheckEnterClassRequest httpRequest) {
                        return service.checkEnterClass(httpRequest);
                    }

                    @Override
                    public void onSucceed(@Nullable HttpCheckEnterClassResponse httpResponse) {
                        // A null response is treated like a refusal, so only an explicit allow
                        // continues to the server-address request.
                        if (httpResponse != null && httpResponse.isEnter()) {
                            requestBalanceServer(data);
                        } else {
                            ToastUtils.show(R.string.login_enter_error_time);
                        }
                    }

                    @Override
                    public void onFailed(@NonNull Throwable error, @NonNull String errorMsg) {
                        ToastUtils.show(R.string.login_enter_error);
                    }
                });
    }

    /**
     * 获取服务器ip
     */
    public void requestBalanceServer(final LoginEnterClassData data) {
        // Guards against overlapping requests: a call made while an earlier one is pending returns
        // at once.
        if (!mConnectflag) {
            return;
        } else {
            mConnectflag = false;

        }
        HttpManager.http(this, IHttpLoginService.class,
                new HttpEmptyRequest(),
                new Http.OnStringInterface<IHttpLoginService, HttpEmptyRequest>() {
                    @Override
                    public Observable<ResponseBody> request(@NonNull IHttpLoginService service, @NonNull HttpEmptyRequest httpRequest) {
                        return service.getConnectIp(data.getLessonId(), data.getUserId());
                    }

                    @Override
                    public void onSucceed(@NonNull String responseBody) {
                        mConnectflag = true;
                        // If parsing yields null, no connection is attempted; the flag is already
                        // reset, so a later call can try again.
                        HttpServiceIpResponse response = GsonUtils2.fromJson(responseBody, HttpServiceIpResponse.class);
                        if (response != null) {
                            mSocketIp = response.wanIp;
                            connect();
                        }
                    }

                    @Override
                    public void onFailed(@NonNull Throwable error, @NonNull String errorMsg) {
                        mConnectflag = true;
                    }
                });
    }

    public void connect(){
        // Uses whatever address the last successful lookup stored; reconnet reuses that same
        // address and port.
        SocketManager.connect(mSocketIp , 80);
    }

    public void reconnet(){
        SocketManager.reconnect(mSocketIp , 80);
    }

    /**
     * 发送socket 登陆请求
     *
     * @param reconnect 是否是重连
     */
    private void toLogin(boolean reconnect) {
        final SocketPreLoadingRequest request = new SocketPreLoadingRequest();
        // Credentials come from ClassPersonsManager's lesson data, not from the data given to
        // setEnterClassParam, so that store must already hold the current lesson when the socket
        // connects.
        LoginEnterClassData data = ClassPersonsManager.get().getLessonData();
        request.setUserId(data.getUserId());
        request.setUsername(data.getUserName());
        request.setPassword(data.getPassword());
        request.setLessonId(data.getLessonId());
        request.setSchoolId(data.getSchoolId());
        SocketManager.create(ISocketLoginApi.class).loginSocket(request);
    }

}
