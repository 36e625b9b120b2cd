package com.lanvatia;

import com.recorder.RecorderCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class CallBackListener implements RecorderCallback {

    private final CallbackContext callbackContext;

    public CallBackListener(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void sendVolume(double volume) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, (float)volume);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    @Override
    public void sendSuccessResult(String data) {
        sendPluginResult(PluginResult.Status.OK,data);
    }

    public void sendErrorResult(String data){
        sendPluginResult(PluginResult.Status.ERROR,data);
    }

    @Override
    public void sendResultLocation(String location) {
        sendPluginResult(PluginResult.Status.OK,location);
    }

    private void sendPluginResult(PluginResult.Status status,String data){
        PluginResult result = new PluginResult(status, data);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
