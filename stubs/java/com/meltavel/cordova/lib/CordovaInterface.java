// Stand-in for the Cordova framework (a web-view host): what a plugin and the web view see of the host activity.
package com.meltavel.cordova.lib;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();

    Object onMessage(String id, Object data);
}
