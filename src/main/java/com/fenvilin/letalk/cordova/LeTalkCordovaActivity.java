/*
 * Hosts a Cordova web view whose start page comes from the launching intent under LANUCH_URL_KEY,
 * along with a user id under User_Id. Both values are written to the instance state bundle on save
 * and read back when the activity is recreated, where the saved copy replaces the intent copy, so
 * the same page loads again after a rebuild. On pause the page is asked to run closeWindow, and a
 * back key press on Cordova's error page finishes the activity instead of going back.
 */
package com.fenvilin.letalk.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class LeTalkCordovaActivity extends CordovaActivity {

    private String launchUrl;
    private String userId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("LANUCH_URL_KEY")) {
            launchUrl = intent.getStringExtra("LANUCH_URL_KEY");
        }
        // Checked after the intent, so a saved value overrides the extra; if neither source has
        // the key, launchUrl stays null and is passed to loadUrl unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("LANUCH_URL_KEY")) {
            launchUrl = savedInstanceState.getString("LANUCH_URL_KEY");
        }
        if (intent != null && intent.hasExtra("User_Id")) {
            userId = intent.getStringExtra("User_Id");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("User_Id")) {
            userId = savedInstanceState.getString("User_Id");
        }

        loadUrl(launchUrl);

    }

    @Override
    protected void createViews() {
        super.createViews();
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        if (state != null && state.containsKey("LANUCH_URL_KEY")) {
            launchUrl = state.getString("LANUCH_URL_KEY");
        }

        if (state != null && state.containsKey("User_Id")) {
            userId = state.getString("User_Id");
        }
        loadUrl(launchUrl);

    }

    @Override
    protected void onPause() {
        // Asks the page to run its closeWindow function before Cordova's own pause handling runs.
        appView.sendJavascript("javascript:closeWindow()");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("LANUCH_URL_KEY", launchUrl);
        outState.putString("User_Id", userId);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the error page closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && Config.getErrorUrl().equals(appView.getUrl())) {
            // Returning false after finish reports the key as not handled, and the base class
            // never sees this back press.
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
