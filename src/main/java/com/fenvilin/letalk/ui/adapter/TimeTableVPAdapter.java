/*
 * Pages timetable fragments from parallel lists, taking the page count from the titles. getItemId
 * returns each fragment's identity hash, so FragmentPagerAdapter looks up a new fragment at a
 * given position under a new tag instead of reusing the old one. Together with POSITION_NONE, this
 * makes update discard the old pages and attach the fragments from the new lists.
 */
package com.fenvilin.letalk.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 课表ViewPager适配器
 */
public class TimeTableVPAdapter extends FragmentPagerAdapter{
    private List<Fragment> fragments;
    private List<String> titles;
    public TimeTableVPAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Counts titles, so the fragment list must be at least as long as the title list.
        return titles.size();
    }

    @Override
    public long getItemId(int position) {
        // Identity hash, not position: a different fragment instance at the same position gets a
        // different id.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void update(List<Fragment> fragments,List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
}
