package com.fenvilin.letalk;

import android.content.Context;

/**
 * The app as the tests host it. A device gives every app a native library folder; Robolectric
 * gives none, and Fresco's start needs one: this points it at the build's native libraries.
 */
public class HostedLeTalkApplication extends LeTalkApplication {

    @Override
    protected void attachBaseContext(Context base) {
        base.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        super.attachBaseContext(base);
    }
}
