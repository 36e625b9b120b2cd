/*
 * Cordova plugin that runs one of four checks on the hosting activity through the ErpActivity
 * interface. execute ignores the action name and reads the first argument as the key that picks
 * the check. Each check method tests that the activity is present, not finishing and, on API 17
 * and later, not destroyed. It then casts the activity to ErpActivity and posts the matching run
 * method to the UI thread. The callback is never used, so JavaScript receives no success or error.
 * The boolean returned only says whether the work was posted.
 */
package com.meltavel.cordova.plugin.letalk;

import android.os.Build;

import com.meltavel.cordova.lib.CallbackContext;
import com.meltavel.cordova.lib.CordovaInterface;
import com.meltavel.cordova.lib.CordovaPlugin;
import com.meltavel.cordova.lib.CordovaWebView;

import org.json.JSONArray;
import org.json.JSONException;

public class LeTalkERPCorePlugin extends CordovaPlugin {

    /**
     * The host activity must implement this, because the check methods cast to it without an
     * instanceof test.
     */
    public static interface ErpActivity{
       void runPhoneIdCheck();
       void runUserInfoCheck();
       void runLatLonCheck();
       void runPunchclockCheck();

    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * For example, args ["checkLatLon"] runs checkLatLon whatever the action string is. Empty
     * arguments or an unknown key return false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if(args != null && args.length() > 0){
            String key = args.getString(0);
            if("checkPhoneID".equals(key)){
                return checkPhoneID();
            }else if("checkUserInfo".equals(key)){
                return checkUserInfo();
            }else if("checkLatLon".equals(key)){
                return checkLatLon();
            }else if("checkPunchclock".equals(key)){
                return checkPunchclock();
            }
        }
        return false;
    }

    private  boolean checkPhoneID() {
        boolean dispatched = false;
        // The cast below assumes the activity implements ErpActivity. If it does not, a
        // ClassCastException leaves execute.
        if(cordova.getActivity() != null && !cordova.getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !cordova.getActivity().isDestroyed())){
            final ErpActivity activity = (ErpActivity) cordova.getActivity();

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runPhoneIdCheck();
                }
            });
            // Set after posting, so true means the check was queued, not that it ran.
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Same guard and posting as checkPhoneID, but calls runUserInfoCheck.
     */
    private  boolean checkUserInfo() {
        boolean dispatched = false;
        if(cordova.getActivity() != null && !cordova.getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !cordova.getActivity().isDestroyed())){
            final ErpActivity activity = (ErpActivity) cordova.getActivity();

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runUserInfoCheck();
                }
            });
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Same guard and posting as checkPhoneID, but calls runLatLonCheck.
     */
    private  boolean checkLatLon() {
        boolean dispatched = false;
        if(cordova.getActivity() != null && !cordova.getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !cordova.getActivity().isDestroyed())){
            final ErpActivity activity = (ErpActivity) cordova.getActivity();

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runLatLonCheck();
                }
            });
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Same guard and posting as checkPhoneID, but calls runPunchclockCheck. It returns false when
     * the activity is gone.
     */
    private  boolean checkPunchclock() {
        boolean dispatched = false;
        if(cordova.getActivity() != null && !cordova.getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !cordova.getActivity().isDestroyed())){
            final ErpActivity activity = (ErpActivity) cordova.getActivity();

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runPunchclockCheck();
                }
            });
            dispatched = true;
        }

        return dispatched;
    }
}
