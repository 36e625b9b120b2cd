/*
 * Wraps a TabLayout, built in code, inside a FrameLayout and passes tab adding, selection and
 * listeners through to it. setupWithViewPager only turns the ViewPager when a tab is tapped, and
 * adds nothing to the pager.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 分页标签: a TabLayout whose tabs are added by title; tapping a tab turns the ViewPager to its
 * page.
 */
public class VpTabLayout extends FrameLayout {

    private final TabLayout tabLayout;

    public VpTabLayout(Context context) {
        this(context, null);
    }

    public VpTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner TabLayout is made here rather than from XML, so the attributes in attrs reach
        // only the FrameLayout.
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void addTab(String title) {
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Each call adds one more listener, so calling it with two pagers turns both on every tap.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public int getSelectedTabPosition() {
        return tabLayout.getSelectedTabPosition();
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        tabLayout.addOnTabSelectedListener(listener);
    }
}
