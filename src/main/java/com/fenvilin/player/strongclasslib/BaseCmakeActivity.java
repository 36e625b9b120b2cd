package com.fenvilin.player.strongclasslib;

import android.support.v4.app.FragmentActivity;

/** Base of the player library's screens (fragments and retained instances come from FragmentActivity). */
public class BaseCmakeActivity extends FragmentActivity {
}
