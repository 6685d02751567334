/*
 * Habit list tab whose requests send page type 2; everything else is inherited.
 */
package com.zendanix.doit.fragment;

public class HabitListTwoFragment extends HabitListFragment {
    @Override
    protected int getPageType() {
        return 2;
    }
}
