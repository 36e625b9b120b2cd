// Stand-in for the course payment screen (Alipay/WeChat pay are not available here): it pays nothing and answers unpaid.
package com.fenvilin.letalk.ui.activity.pay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened with the course to buy in "PAY_INFO"; closes at once with RESULT_CANCELED.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
