// Stand-in for the Cordova framework (a web-view host): reads the plugins, preferences and start page of res/xml/config.xml.
package com.meltavel.cordova.lib;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class ConfigXmlParser {
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
    private String launchUrl;

    /** A missing config.xml leaves no plugins and no preferences. */
    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(name)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("preference".equals(tag)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("content".equals(tag)) {
                        // Keeps src exactly as written, and null when absent; Cordova resolves a
                        // relative src under the app's www assets and defaults to index.html.
                        launchUrl = xml.getAttributeValue(null, "src");
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (service != null && pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
            }
        } catch (Exception e) {
            // A malformed file throws here, while Cordova only logs the parse error and goes on.
            throw new IllegalStateException("bad res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }
}
