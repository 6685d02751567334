/*
 * Habit list tab whose requests send page type 1; everything else is inherited.
 */
package com.zendanix.doit.fragment;

public class HabitListOneFragment extends HabitListFragment {
    @Override
    protected int getPageType() {
        return 1;
    }
}
