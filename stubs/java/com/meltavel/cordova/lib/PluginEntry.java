// Stand-in for the Cordova framework (a web-view host): a plugin declared in res/xml/config.xml.
package com.meltavel.cordova.lib;

public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
