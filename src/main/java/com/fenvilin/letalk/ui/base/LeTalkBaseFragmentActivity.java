/*
 * Empty abstract base over FragmentActivity that adds no behaviour of its own.
 */
package com.fenvilin.letalk.ui.base;

import android.support.v4.app.FragmentActivity;

public abstract class LeTalkBaseFragmentActivity extends FragmentActivity {
}
