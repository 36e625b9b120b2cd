// Stand-in for the Cordova framework (a web-view host): the config.xml the current host activity read.
package com.meltavel.cordova.lib;

public class Config {
    public static ConfigXmlParser parser;

    /** The ErrorUrl preference; empty when none is set. */
    public static String getErrorUrl() {
        return parser == null ? "" : parser.getPreferences().getString("ErrorUrl", "");
    }
}
