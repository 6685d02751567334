/*
 * Supplies one fragment per tab, with each tab's title taken from the same index of the
 * tab_label_array resource. The fragment list and the label array must line up by position.
 */
package com.zendanix.doit.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendanix.meirizuodao.R;

import java.util.List;

/**
 * tab pager adapter
 */

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private final String[] tabLabels;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.tabLabels = context.getResources().getStringArray(R.array.tab_label_array);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of the label array throws ArrayIndexOutOfBoundsException, so the
        // array needs at least as many entries as there are fragments.
        return tabLabels[position];
    }
}
