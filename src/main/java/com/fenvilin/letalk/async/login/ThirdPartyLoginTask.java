/*
 * Runs a login chosen by the type in the first Pair, using the credentials in the second.
 * QQ_LOGIN, WX_LOGIN and WB_LOGIN need only a non-empty first credential, while any other type
 * needs both values and calls login with false. Before the login type is checked, the login
 * manager is told to record statistics. Empty credentials throw IllegalArgumentException and
 * onError closes the listener's loading dialog; nothing is done here on success.
 */
package com.fenvilin.letalk.async.login;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.handler.LoginHandler;

/**
 * 按登录类型在后台登录，失败时关闭加载框
 */
public class ThirdPartyLoginTask extends TaskController<Pair<String, String>, Void, Void> {

    private LoginHandler listener;


    public ThirdPartyLoginTask(Context context, LoginHandler listener) {

        super(context);
        this.listener = listener;
    }

    /**
     * Only delegates to the superclass check.
     */
    @Override
    protected boolean isNotCancelled() {
        return super.isNotCancelled();
    }


    @Override
    protected Void doInBackground(Context context, Pair<String, String>... param) throws Exception {
        super.doInBackground(context,param);


        // Exactly two Pairs are required; otherwise no login runs, statistics are not enabled, and
        // null is returned.
        if(param!=null&&param.length==2){
            // Set before the switch, so it stays enabled even when a credential check below
            // throws.
            IMLoginManager.getInstance().setShouldStatistic(true);
            switch (param[0].first){
                case "QQ_LOGIN":
                    if(TextUtils.isEmpty(param[1].first)){
                        throw new IllegalArgumentException("login fail,please login again");
                    }else{
                        IMLoginManager.getInstance().loginWithAccount(param[1].first,param[1].second);
                    }

                    break;
                case "WX_LOGIN":
                    if(TextUtils.isEmpty(param[1].first)){
                        throw new IllegalArgumentException("login fail,please login again");
                    }else{
                        IMLoginManager.getInstance().loginWithOpenId(param[1].first,param[1].second);
                    }

                    break;
                case "WB_LOGIN":
                    if(TextUtils.isEmpty(param[1].first)){
                        throw new IllegalArgumentException("login fail,please login again");
                    }else{
                        IMLoginManager.getInstance().loginWithToken(param[1].first,param[1].second);
                    }

                    break;
                // Any other type is treated as account and password login, needing both values.
                default:
                    if(TextUtils.isEmpty(param[1].first)||TextUtils.isEmpty(param[1].second)){
                        throw new IllegalArgumentException("login fail,please login again");
                    }else{
                        IMLoginManager.getInstance().login(param[1].first,param[1].second,false);
                    }
                    break;
            }
        }

        return null;
    }

    @Override
    protected void onSuccess(Context context, Void param) {

    }

    @Override
    protected void onError(Context context, Exception e) {

        // With no listener there is no dialog to close.
        if (listener != null) {
            listener.dismissLoadingDialog();
        }
    }

}
