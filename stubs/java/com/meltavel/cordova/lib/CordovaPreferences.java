// Stand-in for the Cordova framework (a web-view host): the <preference> values of res/xml/config.xml, overridable by intent extras.
package com.meltavel.cordova.lib;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<>();
    private Bundle preferencesBundle;

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public void setPreferencesBundle(Bundle extras) {
        preferencesBundle = extras;
    }

    private String get(String name) {
        if (preferencesBundle != null && preferencesBundle.get(name) != null) {
            return String.valueOf(preferencesBundle.get(name));
        }
        return prefs.get(name.toLowerCase(Locale.ENGLISH));
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    public String getString(String name, String defaultValue) {
        String value = get(name);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /** Decimal, 0x.. or #.. values, as colours are written. */
    public int getInteger(String name, int defaultValue) {
        String value = get(name);
        return value != null ? Long.decode(value).intValue() : defaultValue;
    }
}
