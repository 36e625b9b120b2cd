package com.fenvilin.player.strongclasslib.cordova;

import org.apache.cordova.CordovaActivity;

/**
 * Adds nothing to CordovaActivity; exists as a distinct activity class.
 */
public class CmakeCordovaActivity extends CordovaActivity {

}
