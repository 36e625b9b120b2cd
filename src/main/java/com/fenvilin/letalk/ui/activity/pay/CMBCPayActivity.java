// Stand-in for the CMBC bank payment screen (the bank's pay SDK is not available here): it pays nothing and answers unpaid.
package com.fenvilin.letalk.ui.activity.pay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened with the order in "CMB_PAY"; closes at once with RESULT_CANCELED.
 */
public class CMBCPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
