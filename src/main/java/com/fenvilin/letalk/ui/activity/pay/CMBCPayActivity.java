package com.fenvilin.letalk.ui.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvilin.letalk.ui.helper.CmbcPayHelper;

/**
 * 银行支付界面: opened with the order in "CMB_PAY", it pays through CmbcPayHelper, whose result screen
 * opens from here; what that screen answers is handed back to the page.
 */
public class CMBCPayActivity extends Activity {

    private CmbcPayHelper payHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payHelper = new CmbcPayHelper(this);
        payHelper.startPay(getIntent().getParcelableExtra("CMB_PAY"));
        payHelper.sendRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        payHelper.handleNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
