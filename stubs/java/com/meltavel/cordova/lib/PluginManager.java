// Stand-in for the Cordova framework (a web-view host): creates the declared plugins and hands them the page's calls.
package com.meltavel.cordova.lib;

import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        if (pluginEntries != null) {
            for (PluginEntry entry : pluginEntries) {
                entries.put(entry.service, entry);
            }
            for (PluginEntry entry : pluginEntries) {
                if (entry.onload) {
                    getPlugin(entry.service);
                }
            }
        }
    }

    /** The plugin for a service, created and initialized on first use; null when none is declared. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && entries.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(entries.get(service).pluginClass).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create plugin " + service, e);
            }
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs one call from the page; an unknown service or action, or bad arguments, answer ERROR. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "no plugin " + service));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs == null ? "[]" : rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "invalid action " + action));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }
    }

    /** Hands a message to the host activity and returns its answer. */
    public Object postMessage(String id, Object data) {
        return cordova.onMessage(id, data);
    }

    public synchronized void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    /** No plugin here reacts to configuration changes. */
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
