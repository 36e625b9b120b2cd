/*
 * Runs a login chosen by the type in the first Pair, using the credentials in the second.
 * QQ_LOGIN, WX_LOGIN and WB_LOGIN need only a non-empty first credential, while any other type
 * needs both values and calls login with false. Empty credentials raise IllegalArgumentException,
 * and onError then hides the fragment's loading state with hideLoading(1); nothing is done here on
 * success.
 */
package com.fenvilin.letalk.async.login;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.fragment.setting.RegisterNoInviteCodeFragment;

public class NoInviteCodeLoginTask extends TaskController<Pair<String, String>, Void, Void> {

    private RegisterNoInviteCodeFragment fragment;

    public NoInviteCodeLoginTask(Context context, RegisterNoInviteCodeFragment fragment) {

        super(context);
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Context context, Pair<String, String>... param) throws Exception {
        super.doInBackground(context, param);

        // Exactly two Pairs are required; any other count, or a null array, does nothing and
        // returns null.
        if (param != null && param.length == 2) {
            // A null type makes this String switch throw NullPointerException.
            switch (param[0].first) {
                // The second value of the credential Pair may be empty for these third-party
                // types.
                case "QQ_LOGIN":
                    if (TextUtils.isEmpty(param[1].first)) {
                        throw new IllegalArgumentException("login fail,please login again");
                    } else {
                        IMLoginManager.getInstance().loginWithAccount(param[1].first, param[1].second);
                    }

                    break;
                case "WX_LOGIN":
                    if (TextUtils.isEmpty(param[1].first)) {
                        throw new IllegalArgumentException("login fail,please login again");
                    } else {
                        IMLoginManager.getInstance().loginWithOpenId(param[1].first, param[1].second);
                    }

                    break;
                case "WB_LOGIN":
                    if (TextUtils.isEmpty(param[1].first)) {
                        throw new IllegalArgumentException("login fail,please login again");
                    } else {
                        IMLoginManager.getInstance().loginWithToken(param[1].first, param[1].second);
                    }

                    break;
                // Plain account login: both username and password must be non-empty.
                default:
                    if (TextUtils.isEmpty(param[1].first) || TextUtils.isEmpty(param[1].second)) {
                        throw new IllegalArgumentException("login fail,please login again");
                    } else {
                        IMLoginManager.getInstance().login(param[1].first, param[1].second, false);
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

        // Nothing is hidden when no fragment was given.
        if (fragment != null) {

            fragment.hideLoading(1);
        }
    }

}
