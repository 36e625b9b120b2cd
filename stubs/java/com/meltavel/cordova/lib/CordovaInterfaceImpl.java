// Stand-in for the Cordova framework (a web-view host): the host activity handed to plugins.
package com.meltavel.cordova.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String RESULT_CODE_KEY = "cordova_activity_result_code";

    protected final Activity activity;
    protected PluginManager pluginManager;
    /** The plugin waiting for an activity result; no plugin here starts one, so it stays null. */
    public CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode = -1;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean waiting = activityResultCallback != null && requestCode == activityResultRequestCode;
        activityResultCallback = null;
        return waiting;
    }

    public void setActivityResultRequestCode(int requestCode) {
        activityResultRequestCode = requestCode;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(RESULT_CODE_KEY, activityResultRequestCode);
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        activityResultRequestCode = savedInstanceState.getInt(RESULT_CODE_KEY, -1);
    }

    /** No plugin here asks for permissions, so there is no one to hand the result to. */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }
}
