/*
 * A LinearLayout subclass that has only the single-context constructor and adds no behavior.
 */
package com.fenvilin.player.strongclasslib.cordova;

import android.content.Context;
import android.widget.LinearLayout;

public class LekeCordovaH5 extends LinearLayout {

    public LekeCordovaH5(Context context) {
        super(context);
    }
}
