// Stand-in for the CMB bank pay SDK's handle (not served): the bank app is not installed and nothing is paid here. A pay
// request is answered at once as unpaid; a paid answer reaches the app only in an intent a test builds itself.
package cmbapi;

import android.content.Intent;

public class a_2 {

    /** The intent extra holding a bank answer's code (0 paid). */
    public static final String RESULT_CODE = "cmbapi.respCode";
    /** The code of a payment not made. */
    public static final int UNPAID = -1;

    private c_2 handler;

    /** Keeps the handler of the answers; an intent holding a bank answer hands it on. */
    public void a(Intent intent, c_2 handler) {
        this.handler = handler;
        if (intent != null && intent.hasExtra(RESULT_CODE)) {
            handler.a(new f_2(intent.getIntExtra(RESULT_CODE, UNPAID), ""));
        }
    }

    /** Whether the bank app is installed: never here. */
    public boolean a() {
        return false;
    }

    /** Sends the pay request: with no bank app and no network page, the answer is unpaid. */
    public void a(e_2 request) {
        if (handler != null) {
            handler.a(new f_2(UNPAID, "unpaid"));
        }
    }
}
