/*
 * Hands the page's spoken-practice actions to the SpokenManager singleton. init configures it with
 * a storage folder under the app's external files. startRecord and stopRecord each pass it a new
 * SpokenCallback bound to that call's context. getUserId answers from the hosting SpokenActivity.
 * The recording actions work on the manager that init configured.
 */
package com.meltavel.cordova.plugin.spoken;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.meltavel.cordova.lib.CallbackContext;
import com.meltavel.cordova.lib.CordovaPlugin;
import com.meltavel.cordova.lib.PluginResult;
import com.zenvafen.SpokenManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 口语练习插件 (config.xml "SpokenPlugin"): init [mode, appKey], startRecord [sentenceId, coreType],
 * stopRecord, getUserId. Volume, score and wave file come back on the record's callback; a record
 * without the microphone permission shows the spoken screen's permission dialog instead.
 */
public class SpokenPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        final Activity activity = cordova.getActivity();
        if ("init".equals(action)) {
            // args[0] is the mode and args[1] the app key; recordings are kept in the "spoken"
            // folder of the app's external files.
            SpokenManager.getInstance().init(args.getInt(0), args.getString(1), activity,
                    activity.getExternalFilesDir("spoken").getAbsolutePath());
            callbackContext.success();
        } else if ("startRecord".equals(action)) {
            // Permission is only checked when the host is a SpokenActivity; in any other activity
            // the record goes straight to the manager.
            boolean asking = activity instanceof SpokenActivity && ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
            if (asking) {
                // The dialog touches views, so it is posted to the UI thread rather than shown
                // from the thread running execute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SpokenActivity) activity).showPermissionDialog(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
                    }
                });
            }
            // While permission is being asked, the short-circuit skips startRecord entirely;
            // otherwise a false return from the manager also ends in the same "no permission"
            // error.
            if (asking || !SpokenManager.getInstance().startRecord(args.getString(0), args.getString(1), new SpokenCallback(callbackContext))) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "no permission"));
            }
        } else if ("stopRecord".equals(action)) {
            SpokenManager.getInstance().stopRecord(new SpokenCallback(callbackContext));
        } else if ("getUserId".equals(action)) {
            // Outside a SpokenActivity the OK result carries null.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
                    activity instanceof SpokenActivity ? ((SpokenActivity) activity).getSpokenUserId() : null));
        } else {
            // Returning false tells Cordova the action is unknown.
            return false;
        }
        return true;
    }
}
