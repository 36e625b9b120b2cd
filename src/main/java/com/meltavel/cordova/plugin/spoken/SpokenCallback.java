/*
 * Adapts score listener events to Cordova plugin results on one callback context. Volume is sent
 * as a float, and both the result JSON and the wave file path as strings; each result has status
 * OK and keeps the callback, so the JavaScript side keeps receiving later events.
 */
package com.meltavel.cordova.plugin.spoken;

import com.meltavel.cordova.lib.CallbackContext;
import com.meltavel.cordova.lib.PluginResult;
import com.lanvatia.listener.ScoreListener;

/**
 * 将回调结果发送给 CallbackContext, 并保持回调可用
 */
public class SpokenCallback implements ScoreListener {

    private final CallbackContext callbackContext;

    public SpokenCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onVolume(double volume) {
        // The double volume is narrowed to float, since that is the numeric type this result
        // carries.
        PluginResult result = new PluginResult(PluginResult.Status.OK, (float) volume);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    @Override
    public void onResult(String resultJson) {
        sendResult(PluginResult.Status.OK, resultJson);
    }

    @Override
    public void onWaveFileReady(String path) {
        sendResult(PluginResult.Status.OK, path);
    }

    /**
     * Keeping the callback is what lets one JavaScript callback receive every volume, result and
     * file event instead of only the first.
     */
    private void sendResult(PluginResult.Status status, String arg) {
        PluginResult result = new PluginResult(status, arg);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
