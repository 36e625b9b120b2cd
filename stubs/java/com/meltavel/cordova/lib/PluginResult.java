// Stand-in for the Cordova framework (a web-view host): a result sent back to the page's callback.
package com.meltavel.cordova.lib;

import org.json.JSONObject;

public class PluginResult {
    public enum Status { OK, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this.status = status;
        this.message = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, float message) {
        this.status = status;
        this.message = String.valueOf(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as a JavaScript literal. */
    public String getMessage() {
        return message;
    }
}
