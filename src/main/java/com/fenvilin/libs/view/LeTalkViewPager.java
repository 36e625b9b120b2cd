package com.fenvilin.libs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The app's page switcher (pictures, tabs); a plain support-library ViewPager. */
public class LeTalkViewPager extends ViewPager {

    public LeTalkViewPager(Context context) {
        super(context);
    }

    public LeTalkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
