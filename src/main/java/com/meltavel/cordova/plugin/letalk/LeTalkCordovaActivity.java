/*
 * Activity that loads a start URL into the web view and keeps a user id with it. The URL comes
 * from the starting intent and is overridden by saved instance state when that state holds one;
 * both values are written back in onSaveInstanceState so a recreated activity gets them again. On
 * pause it asks the page to run closeWindow(). The back key finishes the activity while the web
 * view shows the configured error page.
 */
package com.meltavel.cordova.plugin.letalk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.meltavel.cordova.lib.Config;
import com.meltavel.cordova.lib.CordovaActivity;

public class LeTalkCordovaActivity extends CordovaActivity {
    /**
     * Same key for the intent extra and the saved-state entry, so either source fills the same
     * field.
     */
    private static final String LAUNCH_URL_KEY = "LAUNCH_URL_KEY";
    private static final String USER_ID = "USER_ID";
    private String launchUrl;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(LAUNCH_URL_KEY)) {
            launchUrl = intent.getStringExtra(LAUNCH_URL_KEY);
        }

        // Checked after the intent so a value saved before recreation wins over the one in the
        // original intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(LAUNCH_URL_KEY)) {
            launchUrl = savedInstanceState.getString(LAUNCH_URL_KEY);
        }
        if (intent != null && intent.hasExtra(USER_ID)) {
            userId = intent.getStringExtra(USER_ID);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(USER_ID)) {
            userId = savedInstanceState.getString(USER_ID);
        }
        // Runs even when neither source supplied a URL, in which case launchUrl is still null.
        loadUrl(launchUrl);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState is called after onCreate when there is saved state, so on
        // recreation the URL is loaded again here.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(LAUNCH_URL_KEY)) {
            launchUrl = savedInstanceState.getString(LAUNCH_URL_KEY);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(USER_ID)) {
            userId = savedInstanceState.getString(USER_ID);
        }

        loadUrl(launchUrl);
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause so the script is queued while the web view is still active.
        appView.sendJavascript("javascript:closeWindow()");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAUNCH_URL_KEY, launchUrl);
        outState.putString(USER_ID, userId);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key while the current URL equals the error URL is consumed here. For
        // example, back on the error page finishes the activity, and back on any other page goes
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && Config.getErrorUrl().equals(appView.getUrl())) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
