/*
 * Drives a payment through the cmbapi library. startPay stores the order info and creates the API
 * object for the host activity, and sendRequest builds and sends the request. This object is
 * passed as the library's callback, and on a response it opens a success or failure screen.
 * startPay must run first, since handleIntent, handleNewIntent and sendRequest all use the API
 * object it creates. The order info sits in a static field, so it is shared by every instance and
 * outlives any one helper.
 */
package com.fenvilin.letalk.ui.helper;

import android.app.Activity;
import android.content.Intent;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.entity.pay.PayCMBCInfo;
import com.fenvilin.letalk.ui.activity.pay.PaymentFailActivity;
import com.fenvilin.letalk.ui.activity.pay.PaymentSuccessActivity;

/**
 * 银行支付SDK的封装
 *
 */

public class CmbcPayHelper implements cmbapi.c_2 {
    private Activity activity;
    private static PayCMBCInfo payInfo;
    private cmbapi.a_2 cmbApi;
    private static final String TAG = "CMBCHelper";

    public CmbcPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void startPay(PayCMBCInfo payCMBCInfo) {
        if (activity == null || activity.isFinishing()
                || payCMBCInfo == null) {
            Debugger.e(TAG, "CMBCHelper sendRequestData  cmbReqInfo is null or activity is finish");
        } else {
            // Stored before the API call below because the callback a returns early while payInfo
            // is null.
            payInfo = payCMBCInfo;
            cmbApi = cmbapi.b_2.a(activity, payCMBCInfo.appId);
            cmbApi.a(activity.getIntent(), this);
        }
    }

    public void handleIntent(Intent intent) {
        cmbApi.a(intent, this);
    }

    public void handleNewIntent(Intent intent) {
        cmbApi.a(intent, this);
    }


    public void sendRequest() {
        Debugger.d(TAG, "CMBCHelper sendRequestData start");
        if (cmbApi == null || payInfo == null) {
            Debugger.e(TAG, "CMBCHelper sendRequestData  mCmbApi is null or mCMBCReqInfo is null");
        } else {
            cmbApi.a(buildRequest(payInfo));
            Debugger.d(TAG, "CMBCHelper sendRequestData end");
        }
    }

    private cmbapi.e_2 buildRequest(PayCMBCInfo payCMBCInfo) {
        cmbapi.e_2 payRequest = new cmbapi.e_2();
        payRequest.a = payCMBCInfo.requestData;
        // The branch fills exactly one of fields b and c with an address and leaves the other
        // empty. The request data and method are copied from the order info either way.
        if (cmbApi.a()) {
            payRequest.b = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&" +
                    "serverid=CMBEUserPay&requesttype=post&" +
                    "cmb_app_trans_parms_start=here";
            payRequest.c = "";
        } else {
            payRequest.b = "";
            payRequest.c = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";
        }
        payRequest.d = payCMBCInfo.method;
        return payRequest;
    }

    @Override
    public void a(cmbapi.f_2 response) {
        Debugger.d(TAG, "CMBCHelper result respCode:" + response.a);
        if (activity == null || activity.isFinishing() || payInfo == null) {
            Debugger.d(TAG, "CMBCHelper onResp mActivity is null or finish");
        } else {
            // Zero in field a opens the success screen; any other value opens the failure screen.
            // Both get the same extras and request code 1, so the activity's onActivityResult sees
            // one code for either outcome.
            if (response.a == 0) {
                Intent sucIntent = new Intent(activity, PaymentSuccessActivity.class);
                sucIntent.putExtra("PAY_FORM", 2);
                sucIntent.putExtra("viewOrderAddress", payInfo.orderUrl);
                sucIntent.putExtra("toBuyAddress", payInfo.toBuyUrl);
                activity.startActivityForResult(sucIntent, 1);
            } else {
                Intent sucIntent = new Intent(activity, PaymentFailActivity.class);
                sucIntent.putExtra("PAY_FORM", 2);
                sucIntent.putExtra("viewOrderAddress", payInfo.orderUrl);
                sucIntent.putExtra("toBuyAddress", payInfo.toBuyUrl);
                activity.startActivityForResult(sucIntent, 1);
            }
        }
    }
}
