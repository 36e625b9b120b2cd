/*
 * Pages fragments with titles, both held in SparseArrays keyed by page position. The page count
 * comes from the titles, so every title key from 0 to count-1 needs a fragment, because
 * SparseArray.get returns null for a missing key. update swaps in both arrays and notifies the
 * pager. getItemPosition is not overridden, so the adapter may keep fragments it has already
 * created for existing positions.
 */
package com.fenvilin.letalk.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public class ClassRingVpAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragments;
    private SparseArray<String> titles;

    public ClassRingVpAdapter(FragmentManager fragmentManager, SparseArray<Fragment> fragments, SparseArray<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles, not fragments, so the two arrays must have the same keys.
        return titles.size();
    }

    public void update(SparseArray<Fragment> fragments, SparseArray<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
}
