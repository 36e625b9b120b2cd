package com.meltavel.cordova.plugin.spoken;

import android.app.Activity;

import com.meltavel.cordova.lib.CallbackContext;
import com.meltavel.cordova.lib.CordovaPlugin;
import com.meltavel.cordova.lib.PluginResult;
import com.zenvafen.SpokenManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 口语练习插件 (config.xml "SpokenPlugin"): init [mode, appKey], startRecord [sentenceId, coreType],
 * stopRecord, getUserId. Volume, score and wave file come back on the record's callback.
 */
public class SpokenPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        if ("init".equals(action)) {
            SpokenManager.getInstance().init2(args.getInt(0), args.getString(1), activity,
                    activity.getExternalFilesDir("spoken").getAbsolutePath());
            callbackContext.success();
        } else if ("startRecord".equals(action)) {
            if (!SpokenManager.getInstance().startRecord(args.getString(0), args.getString(1), new SpokenCallback(callbackContext))) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "no permission"));
            }
        } else if ("stopRecord".equals(action)) {
            SpokenManager.getInstance().stopRecord(new SpokenCallback(callbackContext));
        } else if ("getUserId".equals(action)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
                    activity instanceof SpokenActivity ? ((SpokenActivity) activity).getSpokenUserId() : null));
        } else {
            return false;
        }
        return true;
    }
}
