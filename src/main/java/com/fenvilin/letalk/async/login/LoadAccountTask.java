/*
 * Loads login details in the background and passes them to a LoginHandler. doInBackground first
 * stores the app version in LoginPrefs. It then either logs in with the account and password given
 * to the constructor, or restores the saved account and password from LoginPrefs. Each step is
 * published as a Pair of a code and a value, which onProgressUpdate routes through updateProgress
 * to the handler: 0 sets the account, 1 sets the password and 4 shows the loading dialog. Only a
 * saved password without forceLogin yields true, which makes onSuccess report login success;
 * onError closes the dialog.
 */
package com.fenvilin.letalk.async.login;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.setting.AccountInfoEntity;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.handler.LoginHandler;
import com.fenvilin.libs.util.AppInfo;

import java.util.List;

/**
 * 组织数据 ，推送给handler 处理
 */
public class LoadAccountTask extends TaskController<Void, Pair<Integer, Object>, Boolean> {
    private static final String TAG = LoadAccountTask.class.getSimpleName();
    /**
     * Handler that receives progress and outcome; updateProgress and onError skip it when it is
     * null.
     */
    private LoginHandler callback;
    private final String account;
    private final String password;
    /**
     * When true, a restored saved password is still filled in but the result stays false, so
     * onSuccess does not report success.
     */
    private final boolean forceLogin;

    @Override
    public void onProgressUpdate(Pair<Integer, Object>[] values) {
        updateProgress(values);

    }

    public LoadAccountTask(Context context, LoginHandler callback, String account, String password, boolean forceLogin) {
        super(context);
        this.callback = callback;
        this.account = account;
        this.password = password;
        this.forceLogin = forceLogin;
    }

    @Override
    protected Boolean doInBackground(Context context, Void[] param) throws Exception {
        super.doInBackground(context, param);
        // Version name and code joined by an underscore, e.g. name 2.1 and code 15 give "2.1_15".
        String appVersion = AppInfo.getVersionName(context) + "_" + AppInfo.getVersionCode(context);//获取版本信息
        LoginPrefs loginPrefs = IMProxy.getInstance().getIMService().getDbSessionManager();
        loginPrefs.setAppVersion(appVersion);

        // Given credentials win over saved ones: account and password are published before code 4
        // opens the dialog, then login runs and false is returned so onSuccess does nothing.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            publishProgress(new Pair(0, account));
            publishProgress(new Pair(1, password));
            publishProgress(new Pair(4, null));
            IMProxy.getInstance().getIMService().getUserInfoManager().login(account, password, true);
            return false;
        }
        LoginPrefs.LoginInfo loginInfo = loginPrefs.getLoginInfo();
        if (loginInfo == null) {// 在这一步过滤掉第一次登陆的时候
            return false;
        }

        String account = loginInfo.getLoginName();
        publishProgress(new Pair(0, account));
        if (TextUtils.isEmpty(loginInfo.getPwd())) { //没有保存的密码时，从账号列表中查找记住的密码
            List<AccountInfoEntity> logins = loginPrefs.getAccountInfoList("account_info");
            if (logins == null || logins.isEmpty()) {
                return false;
            }
            // Every entry with a matching name and a remembered password publishes its password,
            // unless loginPrefs.getReason() is true; this branch always returns false.
            for (AccountInfoEntity login : logins) {
                if (login.name.equals(account)) {
                    if (login.rememberPassword) {
                        if (!loginPrefs.getReason()) {
                            publishProgress(new Pair(1, login.password));
                        }
                    }
                }
            }
            return false;
        }
        String localPassword = loginInfo.getPwd();
        publishProgress(new Pair(1, localPassword)); //load
        if (forceLogin) {
            return false;
        }
        return true;

    }

    @Override
    protected void onSuccess(Context context, Boolean param) {
        // A null result is treated like false.
        if (param == null || !param) {
            return;
        }
        callback.onLoginSuccess();
        callback.dismissLoadingDialog();
    }

    @Override
    protected void onError(Context context, Exception e) {
        if (callback != null) {
            callback.dismissLoadingDialog();
        }
    }

    public void updateProgress(Pair<Integer, Object>... msg) {
        super.onProgressUpdate(msg);
        // Only the first Pair is read; any further ones are ignored.
        if (msg == null || msg.length <= 0 || msg[0].first == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Codes 0 and 1 pass on only String values, and every code other than 0, 1 and 4 is
        // ignored.
        switch (msg[0].first) {
            case 0:
                String account = null;
                if (msg[0].second != null && msg[0].second instanceof String) {
                    account = (String) msg[0].second;
                    callback.setAccount(account);
                }
                break;
            case 1:
                String password = null;
                if (msg[0].second != null && msg[0].second instanceof String) {
                    password = (String) msg[0].second;
                    callback.setPassword(password);
                }
                break;
            case 4:
                callback.showLoadingDialog();
                break;
            default:
                break;
        }
    }
}
