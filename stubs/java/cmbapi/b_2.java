// Stand-in for the CMB bank pay SDK's factory (not served): makes the stand-in handle, a_2.
package cmbapi;

import android.app.Activity;

public class b_2 {

    public static a_2 a(Activity activity, String appId) {
        return new a_2();
    }
}
