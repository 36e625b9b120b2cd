/*
 * Lets the page start four native checks on an activity that implements ErpActivityBridge. execute
 * ignores the action name and dispatches on the first argument string instead, so a call whose
 * args are ["checkLatLon"] runs checkLatLon whatever action it names. Each check confirms the
 * activity is alive and then calls the bridge on the UI thread. No handler uses the callback
 * context, so the plugin itself never sends a result for a matched check.
 */
package com.fenvilin.letalk.cordova.plugins;

import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LeTalkERPCorePlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (args != null && args.length() > 0){

            String json = args.getString(0);

            if ("checkPhoneID".equals(json)) {
                return checkPhoneId();
            } else if ("checkUserInfo".equals(json)) {
                return checkUserInfo();
            } else if ("checkLatLon".equals(json)) {
                return checkLatLon();
            } else if ("checkPunchclock".equals(json)) {
                return checkPunchclock();
            }

        }

        // Reached for a null or empty args array or an unrecognised first value; false makes
        // Cordova answer with an invalid-action error.
        return false;
    }


    private boolean checkPhoneId() {

        // Only liveness is tested here, so the activity must implement ErpActivityBridge; if it
        // does not, the cast below throws ClassCastException.
        if (cordova.getActivity() == null || cordova.getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cordova.getActivity().isDestroyed()) {
            return false;
        }

        final ErpActivityBridge bridge = (ErpActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.checkPhoneId();
            }
        });

        return true;
    }


    private boolean checkUserInfo() {

        if (cordova.getActivity() == null || cordova.getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cordova.getActivity().isDestroyed()) {
            return false;
        }

        final ErpActivityBridge bridge = (ErpActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.checkUserInfo2();
            }
        });

        return true;
    }


    private boolean checkLatLon() {

        if (cordova.getActivity() == null || cordova.getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cordova.getActivity().isDestroyed()) {
            return false;
        }

        final ErpActivityBridge bridge = (ErpActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.checkLatLon2();
            }
        });

        return true;
    }


    private boolean checkPunchclock() {

        if (cordova.getActivity() == null || cordova.getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cordova.getActivity().isDestroyed()) {
            return false;
        }

        final ErpActivityBridge bridge = (ErpActivityBridge) cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridge.checkPunchclock2();
            }
        });

        return true;
    }



    /**
     * Implemented by the host activity. Its methods run on the UI thread and return nothing to the
     * plugin.
     */
    public interface ErpActivityBridge {

        public void checkPhoneId();

        public void checkUserInfo2();

        public void checkLatLon2();

        public void checkPunchclock2();

    }


}
