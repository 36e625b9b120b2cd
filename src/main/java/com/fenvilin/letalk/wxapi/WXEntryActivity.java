/*
 * Receives the WeChat login (SendAuth) result on a screen the WeChat SDK opens, and passes a
 * successful authorization code to the rest of the app through a local broadcast. onCreate builds
 * the IWXAPI handle and hands it the launching intent. onNewIntent and onActivityResult hand it
 * later intents the same way, and the SDK reports back through onResp. Every branch of onResp
 * finishes the activity, so the screen stays open only until a response is handled.
 */
package com.fenvilin.letalk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录回调
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onActivityResult and onNewIntent use it without a null check, so they
     * rely on onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(android.R.color.white),0);
        setContentView(R.layout.activity_wx_login);
        wxApi = WXAPIFactory.createWXAPI(this,"");
        wxApi.registerApp("");

        try {
            // A false return means the SDK did not accept the intent, so a toast is shown and the
            // screen closes at once. An exception is only printed and leaves the activity open.
            if (!wxApi.handleIntent(getIntent(),this)) {
                ToastUtils.makeText(this,"",Toast.LENGTH_SHORT).show();
                finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned data goes back through the SDK so that it can call onResp.
        wxApi.handleIntent(data,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Denied, cancelled and any other non-OK codes simply close the screen; only ERR_OK can
        // lead to a broadcast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only a SendAuth.Resp carries a login code. An OK response of any other type
                // closes the screen without a broadcast.
                if (resp instanceof SendAuth.Resp)
                {
                    String code = ((SendAuth.Resp)resp).code;
                    // hand the auth code to the login screen via broadcast
                    Intent loginNotify = new Intent();
                    // Receivers registered with LocalBroadcastManager for this action read the
                    // code from the "DATA" extra, and the broadcast stays inside the app's
                    // process.
                    loginNotify.setAction("com.fenvilin.letalk.wx_login_notify");
                    Bundle extras = new Bundle();
                    extras.putString("DATA",code);
                    loginNotify.putExtras(extras);

                    LocalBroadcastManager.getInstance(this).sendBroadcast(loginNotify);
                }

                finish();
            break;
            default:
                finish();
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent. finish runs right after
        // handleIntent, so the screen closes whatever the SDK does with the intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
