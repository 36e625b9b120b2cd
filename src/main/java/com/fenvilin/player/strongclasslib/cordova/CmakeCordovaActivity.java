/*
 * A subclass of the library's CordovaActivity that adds no members of its own.
 */
package com.fenvilin.player.strongclasslib.cordova;

import com.meltavel.cordova.lib.CordovaActivity;

public class CmakeCordovaActivity extends CordovaActivity {

}
